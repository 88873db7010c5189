/*
 * Cancel handler that pops the top screen and then runs the screen's cancel callback.
 */
package io.drarino.common.compose.screens.confirm

import io.drarino.common.model.Model

internal class ConfirmScreenCancelAction(
    private val screen: ConfirmScreen
): () -> Unit {
    override fun invoke() {
        Model.shared.router.screenPop()
        screen.onCancel()
    }
}
