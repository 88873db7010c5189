package io.drarino.common.compose.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Interface representing a debug menu.
 *
 * This interface defines the structure of a debug menu that displays debug buttons.
 *
 * Example:
 * ```kotlin
 * val debugMenu = DebugMenu.create(listOf(
 *     DebugButton("Button 1", action1),
 *     DebugButton("Button 2", action2)
 * ))
 * ```
 *
 * @property content The composable content of the debug menu.
 */
interface DebugMenu {
    /**
     * The host screen passes the modifier and alignment at render time, so it decides the menu's
     * placement.
     */
    val content: @Composable (Modifier, Alignment) -> Unit

    companion object {
        /**
         * Factory function to create a debug menu with the provided buttons.
         *
         * This function creates a debug menu with the provided list of debug buttons.
         *
         * @param buttons The list of debug buttons to display in the debug menu.
         * @return The created debug menu.
         */
        fun create(buttons: List<DebugButton>): DebugMenu {
            // Buttons are passed through in the given order, and an empty list still produces a
            // menu.
            return DebugMenuDefault(buttons)
        }
    }
}
