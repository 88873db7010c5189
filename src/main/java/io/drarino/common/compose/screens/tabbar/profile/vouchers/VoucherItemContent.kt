/*
 * Renders one voucher as a rounded card, with the voucher id in bold blue above its promo
 * description in black, both taken from a VoucherItemModel.
 */
package io.drarino.common.compose.screens.tabbar.profile.vouchers

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
internal fun VoucherItemContent(model: VoucherItemModel) {
    // The card fills the available width and draws a background with 20 dp rounded corners, using
    // the shared cloudy-blue colour at 20% opacity. The column has no padding of its own, so each
    // Text supplies its own 20 dp inset.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = ConstantsColors.CLOUDY_BLUE_THREE.copy(alpha = 0.2f),
                shape = RoundedCornerShape(20.dp)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = model.voucherId,
            modifier = Modifier
                .padding(start = 20.dp, top = 20.dp, end = 20.dp),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            color = ConstantsColors.LIFTED_BLUE
        )
        // The padding is split so the id has no bottom inset and the description no top inset,
        // which makes this 12 dp spacer the only gap between them.
        Spacer(Modifier.height(12.dp))
        Text(
            text = model.promoDescription,
            modifier = Modifier
                .padding(start = 20.dp, end = 20.dp, bottom = 20.dp),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            color = Color.Black
        )
    }
}
