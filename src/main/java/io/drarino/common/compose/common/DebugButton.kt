package io.drarino.common.compose.common

/**
 * Data class representing a debug button.
 *
 * This data class represents a debug button with a text label and an action.
 *
 * Example:
 * ```kotlin
 * val debugButton = DebugButton(
 *     text = "Reset App",
 *     action = { appState.resetState() }
 * )
 * ```
 *
 * @property text The text label of the debug button.
 * @property action The action to perform when the debug button is clicked.
 */
data class DebugButton(
    val text: String,
    val action: () -> Unit
)
