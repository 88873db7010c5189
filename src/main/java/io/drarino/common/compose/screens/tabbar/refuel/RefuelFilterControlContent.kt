/*
 * Renders a horizontally scrolling row of selectable fuel-list chips. RefuelFilterControlContent
 * walks model.fuelLists, draws each entry with RefuelFilterListContent and forwards a tap on a
 * chip to model.onListSelect together with that chip's model. Each chip's colours and clickability
 * come only from its own isEnabled and isSelected flags. The control keeps no selection state of
 * its own, so the caller must change those flags for a new selection to show.
 */
package io.drarino.common.compose.screens.tabbar.refuel

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors

@Composable
fun RefuelFilterControlContent(
    model: RefuelFilterControlModel,
) {
    BoxWithConstraints(
        modifier = Modifier.fillMaxWidth()
    ) {
        // The offset moves the row 20dp down only when drawn; the space the row takes in layout
        // stays where it was.
        LazyRow(
            modifier = Modifier.offset(y = 20.dp)
        ) {
            // This leading spacer and the spacer after each chip give 10dp gaps at both ends and
            // between chips; with an empty list only this spacer remains.
            item { Spacer(modifier = Modifier.width(10.dp)) }
            items(model.fuelLists) {
                RefuelFilterListContent(model = it) {
                    // When no handler was set, the safe call makes a tap do nothing.
                    model.onListSelect?.invoke(it)
                }
                Spacer(modifier = Modifier.width(10.dp))
            }
        }
    }
}

@Composable
fun RefuelFilterListContent(
    model: RefuelFilterListModel,
    onSelect: () -> Unit,
) {
    // An enabled, selected chip gets a white fill; an enabled chip that is not selected and any
    // disabled chip both get 20% white.
    val listBackgroundColor = if (model.isEnabled && model.isSelected) Color.White else Color.White.copy(alpha = 0.2f)
    // A disabled chip always gets 20% white text, even when isSelected is true.
    val listNameColor = if (model.isEnabled && model.isSelected) ConstantsColors.LIFTED_BLUE else if (model.isEnabled.not()) Color.White.copy(alpha = 0.2f) else Color.White
    Row(
        modifier = Modifier
            .height(32.dp)
            .background(
                color = listBackgroundColor,
                shape = RoundedCornerShape(8.dp)
            )
            .clickModified(
                enabled = model.isEnabled,
                onClick = onSelect,
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = model.listName,
            modifier = Modifier.defaultMinSize(minWidth = 23.dp),
            style = TextStyle(
                color = listNameColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center
            )
        )
        Spacer(modifier = Modifier.width(6.dp))
    }
}
