package io.drarino.common.compose.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.constants.ConstantsColors

/**
 * Custom button composable function.
 *
 * This composable function displays a custom button.
 *
 * Example:
 * ```kotlin
 * CustomButton(
 *     text = "Click Me",
 *     isEnabled = true,
 *     isLoading = false,
 *     onClick = {}
 * )
 * ```
 *
 * @param modifier The modifier for the button.
 * @param iconResId The resource ID for the button icon (optional).
 * @param text The text displayed on the button (optional).
 * @param annotatedText The annotated text for the button (optional).
 * @param isEnabled Whether the button is enabled or disabled.
 * @param isLoading Whether the button is in a loading state.
 * @param colors The button colors.
 * @param border The border around the button (optional).
 * @param onClick The action to perform when the button is clicked.
 */
@Composable
fun CustomButton(
    modifier: Modifier = Modifier,
    iconResId: Int = 0,
    text: String = "",
    annotatedText: AnnotatedString? = null,
    isEnabled: Boolean,
    isLoading: Boolean,
    colors: ButtonColors = ButtonDefaults.buttonColors(
        backgroundColor = ConstantsColors.LIFTED_BLUE,
        contentColor = Color.White,
        disabledBackgroundColor = ConstantsColors.CLOUDY_BLUE_THREE,
        disabledContentColor = Color.White
    ),
    border: BorderStroke? = null,
    onClick: () -> Unit,
) {
    // The caller's modifier is applied first, then the width is always forced to fill the parent
    // and the height fixed at 50 dp. RoundedCornerShape(50) means 50 percent of the height, which
    // gives pill-shaped ends.
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .height(50.dp),
        enabled = isEnabled,
        shape = RoundedCornerShape(50),
        border = border,
        colors = colors
    ) {
        // While loading, the spinner replaces the icon and text entirely. The button stays
        // clickable unless isEnabled is false, so onClick can fire mid-load.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = colors.contentColor(enabled = isEnabled).value,
                strokeWidth = 2.dp
            )
        } else {
            // The default of 0 means no icon, and any non-positive id skips the image.
            if (iconResId > 0) {
                Image(
                    painter = painterResource(iconResId),
                    contentDescription = null,
                )
                // The gap is added only when there is visible text, so an icon-only button keeps
                // its icon centred.
                if (text.isNotBlank())
                    Spacer(modifier = Modifier.width(10.dp))
            }
            // annotatedText takes precedence over text. Its colour follows the enabled state,
            // matching the spinner.
            Text(
                text = annotatedText ?: AnnotatedString(text),
                style = TextStyle(
                    color = colors.contentColor(enabled = isEnabled).value,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
            )
        }
    }
}
