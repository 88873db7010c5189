/*
 * Shows a translucent black 40dp strip holding a horizontally scrolling row of session status
 * names, and hands the tapped status to the caller through onSelect. Entries appear in the order
 * of statusList, and an empty list leaves only the empty strip.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.drarino.common.compose.common.clickModified
import io.drarino.common.network.entities.FuelingSessionStatus

@Composable
fun SessionDebugContent(
    modifier: Modifier,
    statusList: List<FuelingSessionStatus>,
    onSelect: (FuelingSessionStatus) -> Unit,
) {
    // The caller's modifier comes first, so the full width, fixed height and background are
    // chained after anything it already sets.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(40.dp)
            .background(Color.Black.copy(alpha = 0.5f)),
    ) {
        // The row is centred in the strip, so a short list sits in the middle rather than at the
        // start.
        LazyRow(
            modifier = Modifier.align(Alignment.Center),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            items(statusList) { status ->
                Text(
                    "${status.name}",
                    modifier = Modifier.padding(horizontal = 5.dp).clickModified {
                        // Each item's lambda captures its own status, so a tap reports exactly the
                        // entry that was drawn.
                        onSelect(status)
                    },
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
