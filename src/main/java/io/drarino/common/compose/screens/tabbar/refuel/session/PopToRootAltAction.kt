/*
 * Pops the shared router to its root screen, just like PopToRootAction, as a separate singleton.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session

import io.drarino.common.model.Model

internal object PopToRootAltAction: ()->Unit
{
    override fun invoke()
    {
        Model.shared.router.screenPopToRoot()
    }
}
