package io.drarino.common.compose.screens.tabbar.refuel

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holds the spacer lambda as one shared instance, so every use reuses it instead of allocating
 * anew.
 */
object `ComposableSingletons$RefuelFilterControlContentKt` {
    // Fixed 10dp gap used as a lazy list item between filter controls
    internal val lambda_1: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.width(10.dp))
    }
}
