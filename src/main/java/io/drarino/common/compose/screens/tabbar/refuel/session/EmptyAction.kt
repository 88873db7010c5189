/*
 * Singleton zero-argument function that does nothing, for places that require a callback.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session

internal object EmptyAction: ()->Unit
{
    override fun invoke()
    {
    }
}
