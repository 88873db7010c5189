/*
 * Function object that runs the screen model's copy-text callback.
 */
package io.drarino.common.compose.screens.address

internal class AddressCopyTextAction(private val screen: AddressScreen) : () -> Unit {
    override fun invoke() = screen.model.onCopyText()
}
