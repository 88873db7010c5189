/*
 * Function object that does nothing when invoked.
 */
package io.drarino.common.compose.screens.feedback.nps

internal object NoOpAction : () -> Unit {

    override fun invoke() = Unit
}
