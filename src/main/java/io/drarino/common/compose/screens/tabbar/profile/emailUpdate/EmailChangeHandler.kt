/*
 * Text-change callback that stores the typed email on the screen and rechecks it at once.
 */
package io.drarino.common.compose.screens.tabbar.profile.emailUpdate

internal class EmailChangeHandler(private val screen: EmailUpdateScreen) : (String) -> Unit {
    override fun invoke(email: String) {
        screen.email = email
        screen.emailValidate()
    }
}
