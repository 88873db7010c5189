package io.drarino.common.compose.screens.tabbar.profile.regionUpdate

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import io.drarino.common.compose.common.CustomButton

/**
 * The app's filled button; while processing it shows the spinner instead of the text.
 */
@Composable
internal fun PrimaryButton(
    text: String,
    isEnabled: Boolean,
    isProcessing: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    CustomButton(
        modifier = modifier,
        text = text,
        isEnabled = isEnabled,
        isLoading = isProcessing,
        onClick = onClick
    )
}
