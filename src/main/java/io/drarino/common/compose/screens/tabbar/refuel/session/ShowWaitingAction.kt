/*
 * Zero-argument action that sets showWaiting to true on the model it was given.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session

internal class ShowWaitingAction(private val model: SessionModel): ()->Unit
{
    override fun invoke()
    {
        model.showWaiting = true
    }
}
