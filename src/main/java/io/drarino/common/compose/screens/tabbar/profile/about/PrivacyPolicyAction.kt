package io.drarino.common.compose.screens.tabbar.profile.about

import io.drarino.common.model.Model

/**
 * Opens the localized privacy policy link outside the app.
 */
internal object PrivacyPolicyAction : () -> Unit {
    override fun invoke() {
        Model.shared.router.openExternalLink(
            Model.shared.localizationService.localizeTextKey("links_confidentialityPolicy")
        )
    }
}
