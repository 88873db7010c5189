package io.drarino.common.compose.common

/**
 * Represents a no-op action.
 *
 * This object serves as a placeholder action that does nothing when invoked.
 */
internal object NoOpAction : () -> Unit {
    /**
     * Stateless singleton, so every use shares this one instance.
     */
    override fun invoke() {
        // No operation action. Do nothing when invoked.
    }
}
