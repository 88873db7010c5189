/*
 * Singleton zero-argument action whose invoke does nothing and returns at once.
 */
package io.drarino.common.compose.screens.confirm

internal object ConfirmScreenNoOpSecondary: () -> Unit {
    override fun invoke() {}
}
