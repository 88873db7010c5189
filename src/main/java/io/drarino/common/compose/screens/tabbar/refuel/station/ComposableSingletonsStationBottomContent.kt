/*
 * Holds three fixed spacer item lambdas as single shared values, so every use refers to the same
 * instance rather than building a new lambda on each composition.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Cached spacer items used by the lazy lists of StationBottomContent.
 */
object ComposableSingletonsStationBottomContentKt {
    /**
     * Same 15 dp horizontal gap as lambda2; the two are separate values with identical content.
     */
    internal val lambda1: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.width(15.dp)) }

    internal val lambda2: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.width(15.dp)) }

    /**
     * Vertical 30 dp gap, unlike the two horizontal ones above.
     */
    internal val lambda3: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(30.dp)) }
}
