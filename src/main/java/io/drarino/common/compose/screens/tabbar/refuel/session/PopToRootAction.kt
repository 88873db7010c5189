/*
 * Zero-argument action that pops the shared model's router back to its root screen.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session

import io.drarino.common.model.Model

internal object PopToRootAction: ()->Unit
{
    override fun invoke()
    {
        Model.shared.router.screenPopToRoot()
    }
}
