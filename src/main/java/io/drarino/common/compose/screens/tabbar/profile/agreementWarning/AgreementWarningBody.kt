/*
 * Builds the body of a confirmation sheet for declining the agreement: a handle mark, the model's
 * title and message, and two stacked buttons. The composable starts no work of its own. It passes
 * taps to the onAccept and onReject callbacks it is given, and it reads model.dismissSignal to
 * lock both buttons once that flag is set. The caller owns the model and decides what each
 * callback does.
 */
package io.drarino.common.compose.screens.tabbar.profile.agreementWarning

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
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
 * Asks whether to decline the agreement: cancel keeps it (onAccept), confirm declines (onReject).
 */
@Composable
fun AgreementWarningBody(
    model: AgreementWarningModel,
    onAccept: () -> Unit,
    onReject: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(24.dp))
        // A 54x6dp rounded bar in 10% black, drawn as a handle mark; it has no click or drag
        // handling of its own.
        Box(
            modifier = Modifier
                .width(54.dp)
                .height(6.dp)
                .background(Color.Black.copy(0.1f), RoundedCornerShape(3.dp))
        )
        Spacer(modifier = Modifier.height(30.dp))
        Text(
            text = model.title,
            color = Color.Black,
            fontSize = 28.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(20.dp))
        Text(
            text = model.message,
            color = ConstantsColors.CLOUDY_BLUE_THREE,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(30.dp))
        // Neither button ever shows a spinner, since isLoading is fixed at false; once
        // dismissSignal is true, both are disabled and neither callback fires from a tap.
        CustomButton(
            text = model.cancel,
            isEnabled = !model.dismissSignal,
            isLoading = false,
            onClick = onAccept
        )
        Spacer(modifier = Modifier.height(10.dp))
        // Confirm is the outlined red variant because it runs onReject, the decline path; it turns
        // grey when disabled.
        CustomButton(
            text = model.confirm,
            isEnabled = !model.dismissSignal,
            isLoading = false,
            colors = ButtonDefaults.buttonColors(
                backgroundColor = Color.White,
                contentColor = ConstantsColors.TOMATO,
                disabledBackgroundColor = Color.White,
                disabledContentColor = ConstantsColors.CLOUDY_BLUE_THREE
            ),
            border = BorderStroke(1.dp, ConstantsColors.TOMATO),
            onClick = onReject
        )
        // 36dp bottom margin so the last button doesn't sit on the sheet's lower edge.
        Spacer(modifier = Modifier.height(36.dp))
    }
}
