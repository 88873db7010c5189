package io.drarino.common.compose.common

/**
 * Represents an action that toggles the visibility of the default debug menu.
 *
 * @param dmd The default debug menu whose visibility is toggled.
 */
internal class VisibilityToggle(private val dmd: DebugMenuDefault) : () -> Unit {
    override fun invoke() {
        // Flips the current state, so two calls restore the original visibility.
        dmd.isVisible = !dmd.isVisible
    }
}
