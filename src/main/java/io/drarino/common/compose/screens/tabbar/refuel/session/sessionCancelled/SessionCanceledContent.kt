/*
 * Draws a white panel with its top corners rounded, holding a title, a message, a tappable help
 * line and a confirm button, all filled from a SessionCanceledModel. The composable keeps no state
 * of its own, so it shows whatever strings and icon id the model holds. Its two actions both go
 * through Model.Companion.shared. Tapping the help line calls the shared shareAction with null.
 * The button calls the shared router's onBack.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session.sessionCancelled

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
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
import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.model.Model

@Composable
fun SessionCanceledContent(
    model: SessionCanceledModel
) {
    // Only the top two corners are rounded, at 20.dp, so the bottom edge stays square.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color.White,
                shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The spacers set the vertical rhythm: 25.dp above the title, then 20, 15, 5 and a closing
        // 15.dp below the button.
        Spacer(modifier = Modifier.height(25.dp))
        Text(
            text = model.titleText,
            modifier = Modifier
                .padding(horizontal = 15.dp)
                .fillMaxWidth(),
            color = Color.Black,
            fontSize = 28.sp,
            fontWeight = FontWeight.Black,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(20.dp))
        Text(
            text = model.messageText,
            modifier = Modifier
                .padding(horizontal = 15.dp)
                .fillMaxWidth(),
            color = Color.Black,
            fontSize = 20.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(15.dp))
        // The tap handler sits on the full-width Box rather than on the Text, so the 15.dp padding
        // around the help line also counts as touch area.
        Box(
            modifier = Modifier.fillMaxWidth()
                .clickModified(shouldHighlight = false) {
                    // The ?. call means a tap does nothing while shareAction is unset; when it is
                    // set, it is always given null.
                    Model.Companion.shared.shareAction?.invoke(null)
                },
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = model.helpText,
                modifier = Modifier
                    .padding(15.dp)
                    .fillMaxWidth(),
                color = ConstantsColors.LIFTED_BLUE,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center
            )
        }
        Spacer(modifier = Modifier.height(5.dp))

        // The enabled and loading flags are fixed here, so the button can always be tapped and
        // never shows a loading state.
        CustomButton(
            modifier = Modifier
                .padding(horizontal = 15.dp)
                .fillMaxWidth(),
            iconResId = model.okIconResId,
            isEnabled = true,
            isLoading = false
        ) {
            Model.Companion.shared.router.onBack()
        }

        Spacer(modifier = Modifier.height(15.dp))
    }
}
