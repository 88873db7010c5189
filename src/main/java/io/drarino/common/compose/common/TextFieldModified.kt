/*
 * Rebuilds a Material text field from BasicTextField and TextFieldDefaults so that the content
 * padding can have zero start and end. One interaction source is shared by the indicator line, the
 * field and the decoration box, so focus changes move the underline and the label together. The
 * colors object supplies the background, text, cursor and indicator colors from the enabled and
 * isError flags.
 */
package io.drarino.common.compose.common

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/**
 * Material TextField with the same parameters, but without side padding, so the text, label and
 * underline line up with the content around the field.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun TextFieldModified(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    textStyle: TextStyle = LocalTextStyle.current,
    label: @Composable (() -> Unit)? = null,
    placeholder: @Composable (() -> Unit)? = null,
    isError: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    singleLine: Boolean = false,
    colors: TextFieldColors = TextFieldDefaults.textFieldColors()
) {
    val interactionSource = remember { MutableInteractionSource() }
    // This color is merged over textStyle below, so it wins over any color in the style passed in.
    val textColor = colors.textColor(enabled).value
    // With no label the no-label padding is used, otherwise the label padding; both keep their
    // default top and bottom values because only start and end are set to 0.dp.
    val padding = if (label == null)
        TextFieldDefaults.textFieldWithoutLabelPadding(start = 0.dp, end = 0.dp)
    else
        TextFieldDefaults.textFieldWithLabelPadding(start = 0.dp, end = 0.dp)

    // The decoration box gets the same value, visualTransformation and interaction source as the
    // field, so the placeholder and label react to the text and focus the field really has.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = with(TextFieldDefaults) {
            // indicatorLine is a member extension of TextFieldDefaults, hence the with block; the
            // background is drawn on the field's own modifier, behind the decoration box.
            modifier
                .background(colors.backgroundColor(enabled).value)
                .indicatorLine(enabled, isError, interactionSource, colors)
        },
        enabled = enabled,
        textStyle = textStyle.merge(TextStyle(color = textColor)),
        keyboardOptions = keyboardOptions,
        singleLine = singleLine,
        visualTransformation = visualTransformation,
        interactionSource = interactionSource,
        cursorBrush = SolidColor(colors.cursorColor(isError).value),
        decorationBox = { innerTextField ->
            TextFieldDefaults.TextFieldDecorationBox(
                value = value,
                innerTextField = innerTextField,
                enabled = enabled,
                singleLine = singleLine,
                visualTransformation = visualTransformation,
                interactionSource = interactionSource,
                isError = isError,
                label = label,
                placeholder = placeholder,
                colors = colors,
                contentPadding = padding
            )
        }
    )
}
