/*
 * Describes the state and callbacks of a PIN confirmation view, which callers obtain through the
 * companion factory.
 */
package io.drarino.common.compose.screens.pinConfirm

interface PinConfirmModel {

    val header: String
    val message: String
    var button: String
    var pin: String
    var isError: Boolean
    var isLocked: Boolean
    val onPinChanged: (String) -> Unit
    val onPinReset: () -> Unit

    companion object {
        /**
         * Callers supply only the two callbacks; the header, message and button texts come from
         * the implementation's localized defaults.
         */
        fun create(onPinChanged: (String) -> Unit, onPinReset: () -> Unit): PinConfirmModel =
            PinConfirmModelImpl(onPinChanged = onPinChanged, onPinReset = onPinReset)
    }
}
