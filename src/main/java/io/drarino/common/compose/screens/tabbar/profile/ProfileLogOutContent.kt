/*
 * Draws the profile screen's log-out button: a fixed-height row holding a rounded, blue-bordered
 * pill with a localized, upper-cased label. Tapping the pill calls the caller's onLogout. The
 * composable holds no state of its own.
 */
package io.drarino.common.compose.screens.tabbar.profile

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.constants.ConstantsOffsets
import io.drarino.common.model.Model

import java.util.Locale

@Composable
fun ProfileLogOutContent(
    onLogout: () -> Unit
) {
    // The outer box is 88dp tall and the inner pill is 48dp and centered, so 20dp of space sits
    // above and below the pill.
    Box(
        modifier = Modifier.fillMaxWidth().height(88.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Padding comes before fillMaxWidth and border, so the border and the tap area are both
        // inset by PROFILE_SIDE_OFFSET on each side.
        Box(
            modifier = Modifier
                .padding(horizontal = ConstantsOffsets.PROFILE_SIDE_OFFSET)
                .align(Alignment.Center)
                .fillMaxWidth()
                .border(1.dp, ConstantsColors.LIFTED_BLUE, RoundedCornerShape(24.dp))
                .height(48.dp)
                .clickModified {
                    onLogout.invoke()
                }
        ) {
            // The label is looked up by key on every recomposition and upper-cased with the
            // device's default locale.
            Text(
                text = Model.shared.localizationService.localizeTextKey("buttons_exitButton").uppercase(Locale.getDefault()),
                modifier = Modifier.align(Alignment.Center),
                color = ConstantsColors.LIFTED_BLUE,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start,
                maxLines = 1,
            )
        }
    }
}
