/*
 * A phone-number field that stores only raw digits and shows them through a mask. Each edit is
 * reduced to digits and capped at the mask's digit-slot count before it reaches the caller, who
 * owns the value and gets it back through value. PhoneVisualTransformation formats the stored
 * digits for display using the same mask and slot character, so the stored string and the cap stay
 * in step with what is shown.
 */
package io.drarino.common.compose.screens.authPhone

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.TextFieldModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.helpers.PhoneVisualTransformation

/**
 * Every '0' in the mask is a digit slot, ten in all, so the stored value never exceeds ten digits.
 * The '7' in "+7" is not a slot.
 */
private const val mask = "+7 000 000-00-00"
private const val maskNumber = '0'

@Composable
fun AuthPhoneInputContent(
    modifier: Modifier,
    value: String,
    hint: String,
    placeholder: String,
    isError: Boolean,
    isEnabled: Boolean,
    onValueChange: (String) -> Unit
) {
    val labelTextStyle = TextStyle(fontWeight = FontWeight.Normal, fontSize = 16.sp)
    // The cursor and indicator turn tomato on error, while the label colour stays the same in
    // every state.
    val colors = TextFieldDefaults.textFieldColors(
        textColor = Color.Black,
        backgroundColor = Color.Transparent,
        cursorColor = ConstantsColors.LIFTED_BLUE,
        errorCursorColor = ConstantsColors.TOMATO,
        focusedIndicatorColor = ConstantsColors.CLOUDY_BLUE_THREE,
        unfocusedIndicatorColor = ConstantsColors.CLOUDY_BLUE_THREE,
        errorIndicatorColor = ConstantsColors.TOMATO,
        focusedLabelColor = ConstantsColors.CLOUDY_BLUE_THREE,
        unfocusedLabelColor = ConstantsColors.CLOUDY_BLUE_THREE,
        errorLabelColor = ConstantsColors.CLOUDY_BLUE_THREE,
        placeholderColor = Color.Black
    )

    TextFieldModified(
        value = value,
        onValueChange = remember(onValueChange) {
            {
                // Keep only digits, no more than the mask has digit slots
                onValueChange(it.filter(Char::isDigit).take(mask.count { it == maskNumber }))
            }
        },
        modifier = modifier,
        enabled = isEnabled,
        textStyle = labelTextStyle,
        label = {
            Text(
                text = hint,
                fontWeight = FontWeight.Normal,
                fontSize = 13.sp
            )
        },
        placeholder = {
            Text(
                text = placeholder,
                fontWeight = FontWeight.Normal,
                fontSize = 16.sp
            )
        },
        isError = isError,
        visualTransformation = PhoneVisualTransformation(mask, maskNumber),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        singleLine = true,
        colors = colors
    )
}
