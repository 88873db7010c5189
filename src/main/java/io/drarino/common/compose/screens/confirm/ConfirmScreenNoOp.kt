/*
 * Singleton zero-argument action with an empty body, so calling it has no effect.
 */
package io.drarino.common.compose.screens.confirm

internal object ConfirmScreenNoOp: () -> Unit {
    override fun invoke() {}
}
