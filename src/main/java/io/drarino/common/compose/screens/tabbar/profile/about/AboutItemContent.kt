/*
 * Renders one row of the about screen from an AboutItemModel: a one-line title, or a fixed gap,
 * above a one-line value, with optional composable content drawn over the row's right edge. The
 * text column spans the full width and passes clicks to the model's action.
 */
package io.drarino.common.compose.screens.tabbar.profile.about

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.clickModified

@Composable
fun AboutItemContent(model: AboutItemModel) {
    Box(modifier = Modifier.fillMaxWidth()) {
        // A null valueAction makes the click do nothing.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickModified { model.valueAction?.invoke() },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A blank or whitespace-only title falls back to a 15dp spacer, so the value keeps the
            // same top gap as the title's padding.
            if (model.title.isNotBlank()) {
                Text(
                    text = model.title,
                    modifier = Modifier.padding(top = 15.dp),
                    color = model.headerColor,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Normal,
                    maxLines = 1,
                )
            } else {
                Spacer(modifier = Modifier.height(15.dp))
            }
            Text(
                text = model.value,
                modifier = Modifier.padding(bottom = 12.dp),
                color = model.valueColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                maxLines = 1,
            )
        }
        // Content is centred vertically against the column's height and can overlap a long value.
        model.content?.let { content ->
            Box(modifier = Modifier.align(Alignment.CenterEnd)) {
                content()
            }
        }
    }
}
