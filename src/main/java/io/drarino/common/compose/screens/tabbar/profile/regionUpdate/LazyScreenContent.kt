/*
 * Wraps LazyColumn so screens share one full-size list layout, passing the caller's LazyListScope
 * builder straight through.
 */
package io.drarino.common.compose.screens.tabbar.profile.regionUpdate

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A full-size scrolling list with the screen's 20dp side margins.
 */
@Composable
internal fun LazyScreenContent(content: LazyListScope.() -> Unit) {
    // Padding follows fillMaxSize, so the list fills its parent while its items sit 20dp in from
    // each side.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp),
        content = content
    )
}
