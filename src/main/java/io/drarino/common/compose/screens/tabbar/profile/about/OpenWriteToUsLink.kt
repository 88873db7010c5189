/*
 * Opens the screen's localized write-to-us link through the shared router when invoked.
 */
package io.drarino.common.compose.screens.tabbar.profile.about

import io.drarino.common.model.Model

internal class OpenWriteToUsLink(private val screen: AboutScreen) : () -> Unit {
    override fun invoke() {
        Model.shared.router.openExternalLink(screen.writeToUsLink)
    }
}
