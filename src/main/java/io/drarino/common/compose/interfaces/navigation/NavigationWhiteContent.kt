package io.drarino.common.compose.interfaces.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import io.drarino.common.compose.constants.ConstantsColors

/**
 * Light preset: black title and LIFTED_BLUE icons on a white bar, with a white content panel.
 * Back and close defaults match NavigationBlueContent.
 */
@Composable
fun NavigationWhiteContent(
    title: String,
    backVisible: Boolean = true,
    backEnabled: Boolean = true,
    closeVisible: Boolean = false,
    closeEnabled: Boolean = false,
    content: @Composable () -> Unit,
    onBack: (() -> Unit)? = null,
    onClose: (() -> Unit)? = null,
) {

    // Content
    NavigationContent(
        title = title,
        backVisible = backVisible,
        backEnabled = backEnabled,
        closeVisible = closeVisible,
        closeEnabled = closeEnabled,
        backgroundColor = Color.White,
        contentColor = Color.White,
        titleColor = Color.Black,
        iconColor = ConstantsColors.LIFTED_BLUE,
        content = content,
        onBack = onBack,
        onClose = onClose
    )

}
