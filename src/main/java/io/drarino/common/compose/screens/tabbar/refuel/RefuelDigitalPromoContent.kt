/*
 * Draws a tappable promo badge: a small map icon above a white, shadowed, rounded card holding a
 * localized title. The caller's modifier and tap callback go only to the outer column, so the
 * whole badge is one tap target.
 */
package io.drarino.common.compose.screens.tabbar.refuel

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.model.Model
import io.drarino.turbo.R

@Composable
fun RefuelDigitalPromoContent(modifier: Modifier, onTap: () -> Unit) {
    // The caller's modifier is extended with clickModified, given a lambda that calls onTap;
    // children start from a fresh Modifier so they carry none of the caller's settings.
    val clickModified = modifier.clickModified { onTap() }
    Column(
        modifier = clickModified,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(modifier = Modifier.height(4.dp))
        // A null contentDescription leaves the icon out of accessibility descriptions.
        Image(
            painter = painterResource(R.drawable.ic_map_liters),
            contentDescription = null,
            modifier = Modifier.padding(horizontal = 8.dp),
        )
        // Shadow comes before background so the elevation is drawn outside the white fill; both
        // use the same 10dp rounded shape so their outlines match.
        Box(
            modifier = Modifier
                .shadow(elevation = 11.dp, shape = RoundedCornerShape(10.dp))
                .background(color = Color.White, shape = RoundedCornerShape(10.dp)),
        ) {
            // The title is looked up by key through the shared model's localization service each
            // time this composes, not cached.
            Text(
                text = Model.shared.localizationService.localizeTextKey("digital_mapPromo_title"),
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 4.dp),
                style = TextStyle(
                    color = ConstantsColors.LIFTED_BLUE,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center,
                ),
            )
        }
    }
}
