/*
 * Provides a lazy-list item lambda that adds a fixed 20 dp gap below the transaction rows.
 */
package io.drarino.common.compose.screens.tabbar.profile.transactions

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Typed as a LazyItemScope extension so it can be passed straight in as a lazy item's content.
 */
val transactionsHistoryEndSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(20.dp))
}
