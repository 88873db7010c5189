/*
 * Draws the add-card bottom sheet: a white column with rounded top corners holding a handle bar, a
 * bold header, the card input and a confirm button, all filled from a MagnitCardAddModel. Text
 * edits go back to the model through its onValueChange, while the button only calls the onConfirm
 * lambda from the caller. The model's isInputEnabled, isSaveEnabled and isSaveProcessing flags
 * decide which controls can be used and whether the button shows loading.
 */
package io.drarino.common.compose.screens.tabbar.products.productsMagnit.magnitCardAdd

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.constants.ConstantsOffsets

@Composable
internal fun MagnitCardAddContent(
    model: MagnitCardAddModel,
    onConfirm: () -> Unit
) {
    // imePadding comes first, so the sheet is pushed up by the keyboard's height and that padding
    // stays outside the white background. Only the top corners are rounded, which suits a sheet
    // anchored to the bottom of the screen.
    Column(
        modifier = Modifier
            .imePadding()
            .fillMaxWidth()
            .background(
                color = Color.White,
                shape = RoundedCornerShape(
                    topStart = 20.dp,
                    topEnd = 20.dp
                )
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(6.dp))
        // A 54 by 4 dp bar at 10% black, clipped to 2 dp corners, acts as the sheet's handle; it
        // is only drawn and has no drag handling here.
        Divider(
            modifier = Modifier
                .width(54.dp)
                .clip(RoundedCornerShape(2.dp)),
            color = Color.Black.copy(alpha = 0.1f),
            thickness = 4.dp
        )
        Spacer(modifier = Modifier.height(23.dp))
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = ConstantsOffsets.PROFILE_SIDE_OFFSET),
            text = model.header,
            textAlign = TextAlign.Start,
            fontSize = 30.sp,
            color = Color.Black,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(18.dp))
        // isError is fixed to false, so this screen never puts the field into its error colours.
        MagnitCardAddInputContent(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = ConstantsOffsets.PROFILE_SIDE_OFFSET),
            value = model.card,
            placeholder = model.inputPlaceholder,
            isError = false,
            isEnabled = model.isInputEnabled,
            onValueChange = model::onValueChange
        )
        Spacer(modifier = Modifier.height(30.dp))
        // Side padding is a fixed 15 dp rather than PROFILE_SIDE_OFFSET. Padding comes before
        // fillMaxWidth, so the button fills the width left inside that padding.
        CustomButton(
            modifier = Modifier
                .padding(horizontal = 15.dp)
                .fillMaxWidth(),
            text = model.button,
            onClick = onConfirm,
            isEnabled = model.isSaveEnabled,
            isLoading = model.isSaveProcessing
        )
        Spacer(modifier = Modifier.height(54.dp))
    }
}
