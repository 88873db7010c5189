/*
 * Supplies a reusable composable lambda that adds 20.dp of vertical space as an item in a lazy
 * list.
 */
package io.drarino.common.compose.screens.tabbar.products.productSelect

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * It takes no data, so every item it fills looks the same.
 */
internal val lambda1: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(20.dp))
}
