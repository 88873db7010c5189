/*
 * Holds a shared composable lambda that adds 20 dp of vertical space as an item in a lazy list.
 */
package io.drarino.common.compose.screens.tabbar.profile.cardBindings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsCardBindingsScreenKt {

    /**
     * Since this is a val on an object, every use gets the same lambda instance.
     */
    internal val lambda1: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(20.dp))
    }
}
