/*
 * Callback that forwards a remove-card tap to the screen's model handler.
 */
package io.drarino.common.compose.screens.tabbar.products.productsMagnit

internal class TapCardRemoveAction(private val screen: ProductsMagnitScreen) : () -> Unit {
    override fun invoke() {
        screen.model.onTapCardRemove()
    }
}
