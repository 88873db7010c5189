/*
 * Builds the data for the unsupported-app-version screen. The companion's create() reads an icon
 * from the shared resources and four texts from the shared localization service, then wraps them
 * in the internal implementation.
 */
package io.drarino.common.compose.screens.versionUnsupported

import io.drarino.common.model.Model

interface VersionUnsupportedModel {
    val iconResId: Int
    val titleText: String
    val subtitleText: String
    val link: String
    val buttonText: String

    companion object {
        fun create(): VersionUnsupportedModel {
            // The link is localized like the texts, so its value comes from a translation key.
            return VersionUnsupportedModelImpl(
                iconResId = Model.shared.resources.getDrawableResId("ic_fail_icon"),
                titleText = Model.shared.localizationService.localizeTextKey("unsupportedAppVersion_header_v2"),
                subtitleText = Model.shared.localizationService.localizeTextKey("unsupportedAppVersion_text_v2"),
                buttonText = Model.shared.localizationService.localizeTextKey("unsupportedAppVersion_button"),
                link = Model.shared.localizationService.localizeTextKey("unsupportedAppVersion_link")
            )
        }
    }
}
