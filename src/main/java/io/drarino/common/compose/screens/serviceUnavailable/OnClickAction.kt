/*
 * Wraps ServiceUnavailableScreen.onClick as a function value that takes no arguments.
 */
package io.drarino.common.compose.screens.serviceUnavailable

internal class OnClickAction(private val screen: ServiceUnavailableScreen): () -> Unit {
    override fun invoke() {
        screen.onClick()
    }
}
