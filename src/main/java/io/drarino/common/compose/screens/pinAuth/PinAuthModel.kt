/*
 * Describes PIN entry: fixed header and message, editable button text, the typed pin, error and
 * locked flags, and two callbacks, the only values create takes.
 */
package io.drarino.common.compose.screens.pinAuth

interface PinAuthModel {

    companion object {
        fun create(
            onPinChanged: (String) -> Unit,
            onLogout: () -> Unit
        ): PinAuthModel = PinAuthModelImpl(
            onPinChanged = onPinChanged,
            onLogout = onLogout
        )
    }

    val header: String

    val message: String

    var button: String

    var pin: String

    var isError: Boolean

    var isLocked: Boolean

    val onPinChanged: (String) -> Unit

    val onLogout: () -> Unit

}
