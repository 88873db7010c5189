/*
 * Renders a single-line email text field by passing the caller's value, hint, placeholder, error
 * and enabled flags to TextFieldModified, with a fixed text style, the email keyboard and a
 * transparent colour scheme. The text is owned by the caller: each edit is only forwarded through
 * onValueChange.
 */
package io.drarino.common.compose.screens.tabbar.profile.emailUpdate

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
 * Holds no state of its own. The text shown comes only from value, and edits leave only through
 * onValueChange.
 */
@Composable
internal fun EmailUpdateInputContent(
    modifier: Modifier,
    value: String,
    hint: String,
    placeholder: String,
    isError: Boolean,
    isEnabled: Boolean,
    onValueChange: (String) -> Unit
) {
    // The hint becomes the label and placeholder becomes the placeholder text. The label colour is
    // CLOUDY_BLUE_THREE when focused, unfocused and in error, so an error is shown only by the
    // TOMATO cursor and indicator.
    TextFieldModified(
        value = value,
        onValueChange = { onValueChange(it) },
        modifier = modifier,
        enabled = isEnabled,
        textStyle = TextStyle(
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        ),
        label = { Text(text = hint, fontSize = 15.sp, fontWeight = FontWeight.Normal) },
        placeholder = { Text(text = placeholder) },
        isError = isError,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        singleLine = true,
        colors = TextFieldDefaults.textFieldColors(
            textColor = Color.Black,
            backgroundColor = Color.Transparent,
            cursorColor = ConstantsColors.LIFTED_BLUE,
            errorCursorColor = ConstantsColors.TOMATO,
            errorIndicatorColor = ConstantsColors.TOMATO,
            focusedLabelColor = ConstantsColors.CLOUDY_BLUE_THREE,
            unfocusedLabelColor = ConstantsColors.CLOUDY_BLUE_THREE,
            errorLabelColor = ConstantsColors.CLOUDY_BLUE_THREE,
            focusedIndicatorColor = ConstantsColors.LIFTED_BLUE,
            unfocusedIndicatorColor = ConstantsColors.CLOUDY_BLUE_THREE,
            placeholderColor = ConstantsColors.CLOUDY_BLUE_THREE
        )
    )
}
