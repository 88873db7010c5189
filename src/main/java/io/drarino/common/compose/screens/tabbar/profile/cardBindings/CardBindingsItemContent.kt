/*
 * Draws one saved-card row, 50 dp tall. The card icon and the masked number both sit at the start
 * edge. A delete icon sits at the end edge and reports taps through the optional onDelete
 * callback.
 */
package io.drarino.common.compose.screens.tabbar.profile.cardBindings

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.clickModified

@Composable
internal fun CardBindingsItemContent(
    model: CardBindingsItemModel,
    onDelete: (() -> Unit)? = null
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
    ) {
        // The 15 dp start padding sets the icon apart from the row's left edge.
        Image(
            modifier =  Modifier.align(Alignment.CenterStart)
                .padding(start = 15.dp),
            painter = painterResource(id = model.cardIconResId),
            contentDescription = null
        )
        // A 52 dp start padding leaves room for the icon to its left, and maxLines 1 keeps a long
        // number on a single row.
        Text(
            model.cardMaskedPan,
            modifier = Modifier.align(Alignment.CenterStart)
                .padding(start = 52.dp),
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            maxLines = 1
        )
        // If onDelete is null, tapping this box does nothing.
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .clickModified {  onDelete?.invoke() }
        ) {
            // This padding is inside the box that receives clicks, so it makes that box larger
            // than the bare icon.
            Image(
                modifier =  Modifier.padding(horizontal = 15.dp, vertical = 14.dp),
                painter = painterResource(id = model.deleteResId),
                contentDescription = null
            )
        }
    }
}
