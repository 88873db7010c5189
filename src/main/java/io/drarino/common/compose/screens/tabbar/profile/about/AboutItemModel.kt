package io.drarino.common.compose.screens.tabbar.profile.about

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import io.drarino.common.compose.constants.ConstantsColors

/**
 * Only message is required. Leaving header empty shows just a 15dp gap above the message.
 */
data class AboutItemModel(
    val header: String = "",
    val headerColor: Color = ConstantsColors.CLOUDY_BLUE_TWO,
    val message: String,
    val messageColor: Color = Color.Black,
    val onSelect: (() -> Unit)? = null,
    val rightContent: @Composable (() -> Unit)? = null,
)
