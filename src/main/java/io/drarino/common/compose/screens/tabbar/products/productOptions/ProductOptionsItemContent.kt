/*
 * Draws one selectable payment-option row: a full-width box 50 dp high, with the option's
 * description pinned to the start and, if present, an icon pinned to the end.
 */
package io.drarino.common.compose.screens.tabbar.products.productOptions

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.clickModified
import io.drarino.common.network.entities.PaymentOption
import io.drarino.common.network.entities.descriptionForProductsOption
import io.drarino.common.network.entities.iconResId

@Composable
fun ProductOptionsItemContent(item: PaymentOption, onSelect: () -> Unit) {
    // The click modifier sits on the outer Box, so a tap anywhere in the row calls onSelect, not
    // only a tap on the text.
    Box(Modifier.fillMaxWidth().height(50.dp).clickModified { onSelect() }) {
        Text(
            text = item.descriptionForProductsOption,
            modifier = Modifier.align(Alignment.CenterStart),
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Start
        )
        // Only options with an icon resource show one at the end of the row
        item.iconResId.takeIf { it > 0 }?.run {
            // Here this is the id that passed the check; an id of 0 makes takeIf return null, so
            // no Image is added.
            Image(
                painter = painterResource(this),
                contentDescription = null,
                modifier = Modifier.align(Alignment.CenterEnd)
            )
        }
    }
}
