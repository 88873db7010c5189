/*
 * Lazy-list item that adds a fixed 30 dp vertical gap after the partner groups.
 */
package io.drarino.common.compose.screens.tabbar.partners

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Extra space after the partner item groups
 */
@Composable
internal fun LazyItemScope.PartnersScreenSpacerItem() {
    Spacer(
        Modifier.height(30.dp)
    )
}
