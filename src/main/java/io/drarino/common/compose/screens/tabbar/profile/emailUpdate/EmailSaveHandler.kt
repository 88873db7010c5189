/*
 * Save-button callback that hands off to the screen's save routine.
 */
package io.drarino.common.compose.screens.tabbar.profile.emailUpdate

internal class EmailSaveHandler(private val screen: EmailUpdateScreen) : () -> Unit {
    override fun invoke() {
        screen.emailSave()
    }
}
