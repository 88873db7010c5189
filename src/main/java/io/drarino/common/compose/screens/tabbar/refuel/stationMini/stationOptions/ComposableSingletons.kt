/*
 * Holds a shared composable lazy-list item lambda that only emits a 20 dp vertical spacer, usable
 * as a gap between list items.
 */
package io.drarino.common.compose.screens.tabbar.refuel.stationMini.stationOptions

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletons {
    internal val lambda1: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(20.dp))
    }
}
