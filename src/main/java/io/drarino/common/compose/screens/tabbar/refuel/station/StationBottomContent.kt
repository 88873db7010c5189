/*
 * Draws the lower part of a station screen. A horizontally scrolling strip of preset chips sits
 * above a white panel with rounded top corners, which holds a header and a four-column grid of
 * pump tiles. Taps go to the model's onSelectPreset and onSelectPump callbacks, and a chip is
 * marked selected when it equals presetSelected. The panel's height comes from the pump count and
 * is animated, so at most two grid rows show before the list must be scrolled.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.ceil
import kotlin.math.max

@Composable
fun StationBottomContent(
    modifier: Modifier,
    header: String,
    model: StationModel,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        Arrangement.Top,
        Alignment.Start
    ) {
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
        ) {
            // A 10dp spacer at each end keeps the first and last chips off the screen edges.
            item {
                Spacer(modifier = Modifier.width(10.dp))
            }
            itemsIndexed(
                model.presetModels
            ) {index, presetModel ->
                StationPresetContent(
                    model = presetModel,
                    isSelected = presetModel == model.presetSelected
                ) {
                    model.onSelectPreset(presetModel)
                }
                // The 6dp gap goes only between chips, so none follows the last one.
                if (index < model.presetModels.size - 1) {
                    Spacer(modifier = Modifier.width(6.dp))
                }
            }
            item {
                Spacer(modifier = Modifier.width(10.dp))
            }
        }
        Spacer(modifier = Modifier.height(10.dp))
        val cornerRadius = 20.dp
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Color.White,
                    RoundedCornerShape(topStart = cornerRadius, topEnd = cornerRadius)
                )
        ) {
            // Subtracts 80dp to match the 40dp horizontal padding on each grid Row below.
            val availableWidth = this.maxWidth - 80.dp
            val itemSpacing = 15.dp
            // Four tiles share the width with three 15dp gaps. For example, a maxWidth of 360dp
            // leaves 280dp, and (280 - 45) / 4 gives 58.75dp per square tile.
            val gridItemWidth = (availableWidth - (itemSpacing * 3)) / 4f

            val itemsPerRow = 4
            val maxVisibleRows = 2
            // Clamped to at least 1, so an empty pump list still reserves one row of height and
            // the loop emits one empty row. Five pumps give ceil(1.25) = 2 rows.
            val rowCount: Int = max(
                a = 1,
                b = ceil(model.pumpModels.size.toFloat() / itemsPerRow.toFloat()).toInt()
            )

            // Tiles are square, so each row is gridItemWidth tall. Two rows of 58.75dp give 2 ×
            // 58.75 + 15 = 132.5dp. Beyond two rows the height stays at the two-row value plus
            // 20dp, and the rest is reached by scrolling.
            val gridHeight =
                        if (rowCount <= maxVisibleRows) {
                            (gridItemWidth * rowCount) + (itemSpacing * (rowCount -1))
                        } else {
                            (gridItemWidth * maxVisibleRows) + (itemSpacing *
                                    (maxVisibleRows -1)) + 20.dp
                        }

            // The extra 84dp covers the header block and the 30dp matches the trailing spacer.
            // animateDpAsState smooths the resize when the pump count changes.
            val finalHeight by animateDpAsState(84.dp + gridHeight + 30.dp)

            LazyColumn (
                modifier = Modifier
                    .fillMaxWidth()
                    .height(finalHeight),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                item {
                    Spacer(modifier = Modifier.height(25.dp))

                    Text(
                        text = header,
                        modifier = Modifier,
                        color = Color.Black,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Center
                    )

                    Spacer(modifier = Modifier.height(25.dp))
                }
                // Each grid row is a single lazy item, and it indexes pumpModels row by row.
                for (rowIndex in 0 until rowCount) {
                    item {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 40.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Fill the row with items
                            for (columnIndex in 0 until itemsPerRow) {
                                val index = rowIndex * itemsPerRow + columnIndex
                                // The last row may be partly filled. Empty slots emit nothing, so
                                // its tiles stay left-aligned under Arrangement.Start.
                                if (index < model.pumpModels.size) { // Check bounds
                                    val data = model.pumpModels[index]
                                    StationPumpContent(
                                        model = data,
                                        size = gridItemWidth,
                                        onSelect = { model.onSelectPump(data) }
                                    )

                                    // A horizontal gap follows every tile except the one in the
                                    // fourth column.
                                    if (columnIndex < itemsPerRow - 1) {
                                        Spacer(modifier = Modifier.width(itemSpacing))
                                    }
                                }
                            }
                        }
                        // The vertical gap between rows is emitted inside the row's item and
                        // matches the itemSpacing counted in gridHeight.
                        if (rowIndex < rowCount - 1) {
                            Spacer(modifier = Modifier.height(itemSpacing))
                        }
                    }
                }
                item {
                    Spacer(modifier = Modifier.height(30.dp))
                }
            }
        }
    }
}
