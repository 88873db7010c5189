/*
 * Renders a tappable profile block with a title, a horizontally scrolling row of balance items and
 * an inset divider. ProfileBalanceContent reads model.title and model.models, and passes each item
 * to ProfileBalanceItemContent. The row always has at least one item. A tap anywhere in the column
 * invokes onSelect when it is given.
 */
package io.drarino.common.compose.screens.tabbar.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.constants.ConstantsOffsets

@Composable
fun ProfileBalanceContent(
    model: ProfileBalanceModel,
    onSelect: (() -> Unit)? = null
) {
    // Show a single placeholder item when there are no balances
    val tempModel = model.models.let {
        // ifEmpty returns a non-empty list unchanged, so two balances stay two items, while zero
        // balances become a one-element list.
        it.ifEmpty { listOf(ProfileBalanceItemModel.create(null)) }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickModified { onSelect?.invoke() },
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = model.title,
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = ConstantsOffsets.PROFILE_SIDE_OFFSET,
                    top = 19.dp
                ),
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            color = ConstantsColors.CLOUDY_BLUE_TWO,
            maxLines = 1
        )
        // The fixed 30.dp height bounds every item's visible height.
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp)
                .height(30.dp)
        ) {
            // The offset is a scrolling item rather than padding, so the first balance lines up
            // with the title at rest but scrolls away with the row.
            item {
                Spacer(modifier = Modifier.width(ConstantsOffsets.PROFILE_SIDE_OFFSET))
            }
            items(tempModel) { itemModel ->
                ProfileBalanceItemContent(itemModel)
            }
        }
        Spacer(modifier = Modifier.height(15.dp))
        // The divider is inset by the title's start offset on both sides.
        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = ConstantsOffsets.PROFILE_SIDE_OFFSET,
                    end = ConstantsOffsets.PROFILE_SIDE_OFFSET
                ),
            color = ConstantsColors.CLOUDY_BLUE_THREE.copy(alpha = 0.25f),
            thickness = 1.dp
        )
    }
}
