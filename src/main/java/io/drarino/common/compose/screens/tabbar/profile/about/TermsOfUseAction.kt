package io.drarino.common.compose.screens.tabbar.profile.about

import io.drarino.common.model.Model

/**
 * Opens the localized terms of use link outside the app.
 */
internal object TermsOfUseAction : () -> Unit {
    override fun invoke() {
        Model.shared.router.openExternalLink(
            Model.shared.localizationService.localizeTextKey("links_userAgreement")
        )
    }
}
