/*
 * Builds the popup body as a lambda bound to the given screen. It reads the screen's model during
 * composition and lays out a centered column: a handle bar, the address text, then the tappable
 * rows. Each row gets an action object built from the screen, and each maps row is preceded by its
 * own thin divider, so dividers fall only between rows.
 */
package io.drarino.common.compose.screens.address

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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

import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors

/**
 * The address, then one row to copy it and one row for each maps app that is installed. The
 * availability flags are Compose state, so rows appear or go when validate() runs again.
 */
internal fun AddressPopupBody(screen: AddressScreen): @Composable BoxScope.() -> Unit = {
    val model = screen.model
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 15.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(10.dp))

        // A 47dp by 5dp bar with rounded ends marks the top of the sheet.
        Divider(
            modifier = Modifier
                .width(47.dp)
                .clip(RoundedCornerShape(2.5.dp)),
            color = Color.Black.copy(alpha = .1f),
            thickness = 5.dp
        )

        Spacer(modifier = Modifier.height(19.dp))

        // The address spans the full width and wraps over as many lines as it needs, as no line
        // limit is set.
        Text(
            text = model.address,
            fontSize = 20.sp,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            fontWeight = FontWeight.Normal,
            color = Color.Black
        )

        Spacer(modifier = Modifier.height(16.dp))

        // The copy row is always first. With only the last flag true the order is copy, divider,
        // that row; with no flag true there is no divider at all.
        AddressItemContent(model.copyText, AddressCopyTextAction(screen))
        if (model.yandexMapsIsAvailable) {
            AddressItemDivider()
            AddressItemContent(model.yandexMapsText, AddressYandexMapsAction(screen))
        }
        if (model.yandexNavigatorIsAvailable) {
            AddressItemDivider()
            AddressItemContent(model.yandexNavigatorText, AddressYandexNavigatorAction(screen))
        }
        if (model.googleMapsIsAvailable) {
            AddressItemDivider()
            AddressItemContent(model.googleMapsText, AddressGoogleMapsAction(screen))
        }

        Spacer(modifier = Modifier.height(20.dp))
    }
}

@Composable
private fun AddressItemDivider() {
    Divider(
        color = Color.Black.copy(alpha = 0.1f),
        thickness = 1.dp
    )
}

/**
 * The whole row width is the tap target, not just the text.
 */
@Composable
private fun AddressItemContent(text: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickModified(onClick = onClick)
    ) {
        // The vertical padding sits inside the clickable Box, so each row is 30dp taller than its
        // text, and that extra height also takes taps.
        Text(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(vertical = 15.dp),
            text = text,
            color = ConstantsColors.LIFTED_BLUE,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center
        )
    }
}
