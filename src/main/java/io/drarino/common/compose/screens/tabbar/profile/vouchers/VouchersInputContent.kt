/*
 * Wraps the shared TextFieldModified as a single-line voucher code input that shows and reports
 * its text in upper case. The caller owns the value and the error and enabled flags, and receives
 * every edit through onValueChange already upper-cased, so state the caller stores stays upper
 * case.
 */
package io.drarino.common.compose.screens.tabbar.profile.vouchers

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp
import io.drarino.common.compose.common.TextFieldModified
import io.drarino.common.compose.constants.ConstantsColors

/**
 * The modifier goes straight to the field. In the error state only the indicator line and cursor
 * switch to tomato, while the label keeps its cloudy-blue colour.
 */
@Composable
internal fun VouchersInputContent(
    modifier: Modifier,
    value: String,
    hint: String,
    isError: Boolean,
    isEnabled: Boolean,
    onValueChange: (String) -> Unit
) {
    // The value is upper-cased again for display, so a lower-case value passed in still appears
    // upper case: for example, "ab12" shows as "AB12".
    TextFieldModified(
        value = value.uppercase(),
        onValueChange = { text ->
            onValueChange(text.uppercase())
        },
        modifier = modifier,
        enabled = isEnabled,
        textStyle = TextStyle(
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        ),
        label = {
            Text(
                text = hint,
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal
            )
        },
        placeholder = {},
        isError = isError,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        singleLine = true,
        colors = TextFieldDefaults.textFieldColors(
            textColor = Color.Black,
            backgroundColor = Color.Transparent,
            focusedIndicatorColor = ConstantsColors.CLOUDY_BLUE_THREE,
            cursorColor = Color.Black,
            unfocusedIndicatorColor = ConstantsColors.CLOUDY_BLUE_THREE,
            errorIndicatorColor = ConstantsColors.TOMATO,
            unfocusedLabelColor = ConstantsColors.CLOUDY_BLUE_THREE,
            focusedLabelColor = ConstantsColors.CLOUDY_BLUE_THREE,
            errorLabelColor = ConstantsColors.CLOUDY_BLUE_THREE,
            placeholderColor = ConstantsColors.CLOUDY_BLUE_THREE,
            errorCursorColor = ConstantsColors.TOMATO
        )
    )
}
