package io.drarino.common.compose.screens.address

import io.drarino.common.model.Model

/**
 * Copies the address it was built with; the copy action itself shows the "copied" toast.
 */
internal class ModelAddressCallback(private val address: String) : () -> Unit {
    override fun invoke() {
        Model.shared.copyAction?.invoke(address)
    }
}
