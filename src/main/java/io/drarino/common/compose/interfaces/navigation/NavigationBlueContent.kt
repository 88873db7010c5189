package io.drarino.common.compose.interfaces.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import io.drarino.common.compose.constants.ConstantsColors

/**
 * Dark preset of NavigationContent: white title and icons on a LIFTED_BLUE bar, with a white
 * content panel. Back is shown by default; close needs both its flags set.
 */
@Composable
fun NavigationBlueContent(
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
        backgroundColor = ConstantsColors.LIFTED_BLUE,
        contentColor = Color.White,
        titleColor = Color.White,
        iconColor = Color.White,
        content = content,
        onBack = onBack,
        onClose = onClose
    )

}
