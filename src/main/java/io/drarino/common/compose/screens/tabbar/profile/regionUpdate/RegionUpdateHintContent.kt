/*
 * Shows a hint string as black 16sp text inside a full-width panel with an F5 background and 20dp
 * rounded corners.
 */
package io.drarino.common.compose.screens.tabbar.profile.regionUpdate

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.constants.ConstantsColors

@Composable
internal fun RegionUpdateHintContent(hint: String) {
    // The background is applied after fillMaxWidth, so the rounded fill spans the whole width. The
    // column adds no padding of its own.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = ConstantsColors.F5,
                shape = RoundedCornerShape(20.dp)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Padding comes before fillMaxWidth in the text's modifier, giving a 20dp inset from every
        // panel edge while the text fills the remaining width.
        Text(
            text = hint,
            modifier = Modifier
                .padding(20.dp)
                .fillMaxWidth(),
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal
        )
    }
}
