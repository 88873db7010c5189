/*
 * Builds the content of a transaction details popup from a TransactionDetailsScreen: a handle
 * mark, the header, one TransactionDetailsItemContent per entry in screen.models, and an optional
 * help link. It only reads the screen's fields. Its single action, the help link, pushes an in-app
 * WebViewScreen for screen.helpUrl through the router.
 */
package io.drarino.common.compose.screens.tabbar.profile.transactionDetails

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.screens.webview.WebViewScreen
import io.drarino.common.model.Model

/**
 * Popup body of a transaction: the header, one row per detail model and the help link, which is
 * left out while helpText is blank.
 */
@Composable
internal fun TransactionDetailsItem(screen: TransactionDetailsScreen) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(24.dp))

        // The same 54x6dp handle mark in 10% black as in the agreement warning body; it has no
        // touch handling.
        Box(
            modifier = Modifier
                .width(54.dp)
                .height(6.dp)
                .background(Color.Black.copy(0.1f), RoundedCornerShape(3.dp))
        )

        Spacer(modifier = Modifier.height(19.dp))

        Text(
            text = screen.header,
            modifier = Modifier.fillMaxWidth(),
            color = Color.Black,
            fontSize = 28.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Start
        )

        Spacer(modifier = Modifier.height(10.dp))

        // The rows go into this plain, non-scrolling Column in list order, so every model is
        // composed at once; an empty list puts the help link or the bottom spacer right after the
        // header.
        screen.models.forEach { model ->
            TransactionDetailsItemContent(model)
        }

        // Only helpText decides whether the link shows; helpUrl is read when the link is tapped,
        // not when it is drawn.
        if (screen.helpText.isNotBlank()) {
            Spacer(modifier = Modifier.height(20.dp))

            Text(
                modifier = Modifier.clickModified {
                    Model.shared.router.screenPush(WebViewScreen(screen.helpUrl))
                },
                text = screen.helpText,
                color = ConstantsColors.LIFTED_BLUE,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }

        Spacer(modifier = Modifier.height(36.dp))
    }
}
