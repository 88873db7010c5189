/*
 * Renders the promo card screen into a BoxWithConstraintsScope that the caller provides, reading
 * texts, icon ids and the card number from screen.model. Every tap is an action object built
 * around the screen itself: agreement, card add and card remove. The layout has two layers: a
 * scrolling column of icon, header, two messages and the optional card row, and a white bottom
 * column drawn over it. cardNumber being blank or not is the single switch between the add and
 * remove states.
 */
package io.drarino.common.compose.screens.tabbar.products.productsMagnit

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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

import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors

/**
 * Magnit promo: texts and the linked card in a scrolling column, with the agreement link and the
 * add button pinned at the bottom. The add button shows only while no card is linked; a linked card
 * shows with a remove icon instead.
 */
@Composable
internal fun boxContent(screen: ProductsMagnitScreen, scope: BoxWithConstraintsScope) = with(scope) {
    // with(scope) supplies align(); the constraints themselves are not read here.
    val model = screen.model
    // The padding comes before fillMaxWidth, so the content is inset 15 dp on each side.
    Column(
        modifier = Modifier
            .align(Alignment.TopCenter)
            .padding(horizontal = 15.dp)
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(30.dp))
        // An icon id of 0 or below skips both the icon and its 24 dp gap, so the header moves up.
        if (model.iconResId > 0) {
            Image(painter = painterResource(id = model.iconResId), contentDescription = null)
            Spacer(modifier = Modifier.height(24.dp))
        }
        Text(
            text = model.headerText,
            modifier = Modifier.fillMaxWidth(),
            color = ConstantsColors.LIFTED_BLUE,
            fontSize = 30.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Start
        )
        Spacer(modifier = Modifier.height(23.dp))
        Text(
            text = model.messageTopText,
            modifier = Modifier.fillMaxWidth(),
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Start
        )
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            text = model.messageBottomText,
            modifier = Modifier.fillMaxWidth(),
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Start
        )
        // The card row and its 24 dp gap appear together, and only for a non-blank number.
        if (model.cardNumber.isNotBlank()) {
            Spacer(modifier = Modifier.height(24.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ConstantsColors.F5, RoundedCornerShape(10.dp))
                    .padding(horizontal = 15.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (model.cardMagnitIconResId > 0) {
                    Image(painter = painterResource(id = model.cardMagnitIconResId), contentDescription = null)
                    Spacer(modifier = Modifier.width(10.dp))
                }
                Text(
                    text = model.cardNumber,
                    modifier = Modifier.weight(1f),
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1
                )
                // Without a delete icon id, the card row has no remove control.
                if (model.cardDeleteIconResId > 0) {
                    Image(
                        painter = painterResource(id = model.cardDeleteIconResId),
                        contentDescription = null,
                        modifier = Modifier.clickModified { TapCardRemoveAction(screen).invoke() }
                    )
                }
            }
        }
        // Keeps the last text clear of the bottom block.
        Spacer(modifier = Modifier.height(130.dp))
    }
    // Composed after the scrolling column, so its white background covers the content scrolled
    // beneath it.
    Column(
        modifier = Modifier
            .align(Alignment.BottomCenter)
            .background(color = Color.White)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(20.dp))
        // The whole agreement text is the tap target, and its action receives the screen rather
        // than the model.
        Text(
            text = model.agreementText,
            modifier = Modifier
                .padding(horizontal = 15.dp)
                .clickModified { TapAgreementAction(screen).invoke() },
            color = ConstantsColors.LIFTED_BLUE,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(20.dp))
        // The button's spacer goes with it, so once a card is linked the bar ends at the 20 dp gap
        // under the agreement text.
        if (model.cardNumber.isBlank()) {
            CustomButton(
                modifier = Modifier.padding(horizontal = 18.dp),
                text = model.buttonText,
                isEnabled = true,
                isLoading = false,
                onClick = TapCardAddAction(screen)
            )
            Spacer(modifier = Modifier.height(15.dp))
        }
    }
}
