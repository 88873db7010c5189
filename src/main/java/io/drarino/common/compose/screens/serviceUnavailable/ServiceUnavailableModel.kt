/*
 * Describes what the service unavailable screen reads: an icon, fixed texts, a help URL and a
 * loading flag. create() builds the one implementation by looking up the drawable resource and
 * localizing each text through the shared Model.
 */
package io.drarino.common.compose.screens.serviceUnavailable

import io.drarino.common.model.Model

/**
 * View model of the service unavailable screen
 */
interface ServiceUnavailableModel {

    val iconResId: Int
    val titleText: String
    val subtitleText: String
    val helpText: String
    val helpUrl: String
    val reportText: String
    val buttonText: String

    var isLoading: Boolean

    companion object  {

        fun create(): ServiceUnavailableModel {

            return Model.shared.resources.getDrawableResId("ic_fail_icon").let { iconResId ->
                Model.shared.localizationService.run {
                    // Texts are localized once, when create() runs, and kept as fixed values; only
                    // isLoading can change afterwards.
                    ServiceUnavailableModelImpl(
                        iconResId,
                        titleText = localizeTextKey("servicesUnavailable_title_v2"),
                        subtitleText = localizeTextKey("servicesUnavailable_subtitle_v2"),
                        helpText = localizeTextKey("servicesUnavailable_helpButton"),
                        helpUrl = localizeTextKey("servicesUnavailable_helpUrl"),
                        reportText = localizeTextKey("refueling_canceled_help"),
                        buttonText = localizeTextKey("servicesUnavailable_button"),
                    )
                }
            }
        }
    }
}
