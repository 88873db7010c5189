/*
 * Holds a composable lazy-list item lambda that emits a 20 dp tall empty Spacer.
 */
package io.drarino.common.compose.screens.tabbar.products.productOptions

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val lambda1: @Composable LazyItemScope.() -> Unit =
    { Spacer(Modifier.height(20.dp)) }
