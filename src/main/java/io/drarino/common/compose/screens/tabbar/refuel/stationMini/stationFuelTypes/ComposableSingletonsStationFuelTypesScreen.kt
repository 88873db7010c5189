/*
 * Supplies a composable body for a lazy-list item that draws only a fixed 20 dp vertical gap, with
 * no state or input.
 */
package io.drarino.common.compose.screens.tabbar.refuel.stationMini.stationFuelTypes

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val `lambda-1`: @Composable (LazyItemScope.() -> Unit) = {
    Spacer(
        Modifier.height(20.dp)
    )
}
