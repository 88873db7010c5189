/*
 * Renders the single-line numeric text field for the card number. It passes the value,
 * placeholder, enabled flag and error flag straight to TextFieldModified and reports every edit
 * through onValueChange. Display formatting comes from a PhoneVisualTransformation built from the
 * private mask constants at the end of the file.
 */
package io.drarino.common.compose.screens.tabbar.products.productsMagnit.magnitCardAdd

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.TextFieldModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.helpers.PhoneVisualTransformation

@Composable
internal fun MagnitCardAddInputContent(
    modifier: Modifier,
    value: String,
    placeholder: String,
    isError: Boolean,
    isEnabled: Boolean,
    onValueChange: (String) -> Unit
) {
    // Focused and unfocused indicator, label and placeholder colours are all the same cloudy blue.
    // Only the error state switches the cursor and indicator to TOMATO, while the error label
    // stays blue.
    TextFieldModified(
        value = value,
        onValueChange = { onValueChange(it) },
        modifier = modifier,
        enabled = isEnabled,
        textStyle = TextStyle(
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        ),
        placeholder = {
            Text(text = placeholder)
        },
        isError = isError,
        visualTransformation = PhoneVisualTransformation(mask, maskNumber),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
        colors = TextFieldDefaults.textFieldColors(
            textColor = Color.Black,
            backgroundColor = Color.Transparent,
            cursorColor = ConstantsColors.CLOUDY_BLUE_THREE,
            errorCursorColor = ConstantsColors.TOMATO,
            focusedIndicatorColor = ConstantsColors.CLOUDY_BLUE_THREE,
            unfocusedIndicatorColor = ConstantsColors.CLOUDY_BLUE_THREE,
            errorIndicatorColor = ConstantsColors.TOMATO,
            focusedLabelColor = ConstantsColors.CLOUDY_BLUE_THREE,
            unfocusedLabelColor = ConstantsColors.CLOUDY_BLUE_THREE,
            errorLabelColor = ConstantsColors.CLOUDY_BLUE_THREE,
            placeholderColor = ConstantsColors.CLOUDY_BLUE_THREE
        )
    )
}

// Card number display mask; maskNumber marks the digit positions
private const val mask = "0000 0000 0000 0000"
/**
 * The mask holds 16 slots in four groups of four, separated by spaces; maskNumber must match the
 * character those slots use, here '0'.
 */
private const val maskNumber = '0'
