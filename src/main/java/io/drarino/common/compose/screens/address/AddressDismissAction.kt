package io.drarino.common.compose.screens.address

import io.drarino.common.model.Model

/**
 * Runs when the popup has animated out. isDismissed is set before onBack, so canBeClosed already
 * returns true when the router asks again.
 */
internal class AddressDismissAction(private val screen: AddressScreen) : () -> Unit {
    override fun invoke() {
        screen.isDismissed = true
        Model.shared.router.onBack()
    }
}
