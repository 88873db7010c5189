package io.drarino.common.compose.common

/**
 * Represents an action that can be performed on a [DebugButton].
 *
 * @property button The [DebugButton] associated with the action.
 */
internal class ButtonAction(private val button: DebugButton) : () -> Unit {
    override fun invoke() {
        // Looks up the button's action on each call instead of capturing it once.
        button.action.invoke()
    }
}
