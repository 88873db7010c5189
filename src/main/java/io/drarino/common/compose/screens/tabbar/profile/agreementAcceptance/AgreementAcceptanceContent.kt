/*
 * Lays out the agreement screen from one AgreementAcceptanceModel. A scrolling column holds the
 * header and one bullet row per message, and it fills whatever height the two buttons at the
 * bottom leave, so the buttons stay in place however long the terms are. The model's isAccepting
 * and isRejecting flags set the buttons' enabled and loading states on each recomposition. Both
 * click handlers are built around the same model, so that model is the only state the layout and
 * the actions share.
 */
package io.drarino.common.compose.screens.tabbar.profile.agreementAcceptance

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.constants.ConstantsColors

/**
 * The corporate card terms as a bulleted list, with accept and reject buttons below. While either
 * request is running both buttons are disabled and the running one shows its spinner.
 */
@Composable
fun AgreementAcceptanceContent(model: AgreementAcceptanceModel) {
    // Either request in flight disables both buttons, so a tap on the other one can't start a
    // second request; for example, isAccepting true and isRejecting false gives isBusy true and
    // both buttons greyed.
    val isBusy = model.isAccepting || model.isRejecting

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // weight(1f) gives this column the height that the buttons and spacers below don't use, so
        // long terms scroll inside it instead of pushing the buttons off screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(30.dp))
            Text(
                text = model.header,
                color = ConstantsColors.LIFTED_BLUE,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start
            )
            // Each message gets a 16dp gap and then its own bullet row; an empty list leaves only
            // the header and the trailing spacer.
            model.messages.forEach { message ->
                Spacer(modifier = Modifier.height(16.dp))
                // Top alignment keeps the bullet level with the first line when a message wraps
                // onto several lines.
                Row(verticalAlignment = Alignment.Top) {
                    Text(text = "\u2022", color = Color.Black, fontSize = 16.sp)
                    Spacer(modifier = Modifier.width(10.dp))
                    Text(
                        text = message,
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal
                    )
                }
            }
            Spacer(modifier = Modifier.height(20.dp))
        }

        // remember(model) keeps the same handler across recompositions and builds a new one only
        // when a different model instance is passed in; the reject button below does the same.
        CustomButton(
            modifier = Modifier.padding(horizontal = 15.dp),
            text = model.accept,
            isEnabled = !isBusy,
            isLoading = model.isAccepting,
            onClick = remember(model) { AgreementAcceptAction(model) }
        )
        Spacer(modifier = Modifier.height(10.dp))
        // The reject button is the outlined variant: a white fill with a blue border and blue
        // text, and grey text while it is disabled.
        CustomButton(
            modifier = Modifier.padding(horizontal = 15.dp),
            text = model.reject,
            isEnabled = !isBusy,
            isLoading = model.isRejecting,
            colors = ButtonDefaults.buttonColors(
                backgroundColor = Color.White,
                contentColor = ConstantsColors.LIFTED_BLUE,
                disabledBackgroundColor = Color.White,
                disabledContentColor = ConstantsColors.CLOUDY_BLUE_THREE
            ),
            border = BorderStroke(1.dp, ConstantsColors.LIFTED_BLUE),
            onClick = remember(model) { AgreementRejectAction(model) }
        )
        Spacer(modifier = Modifier.height(20.dp))
    }
}
