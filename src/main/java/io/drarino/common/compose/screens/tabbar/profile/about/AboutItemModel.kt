package io.drarino.common.compose.screens.tabbar.profile.about

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import io.drarino.common.compose.constants.ConstantsColors

/**
 * Only value is required. Leaving title empty shows just a 15dp gap above the value.
 */
data class AboutItemModel(
    val title: String = "",
    val headerColor: Color = ConstantsColors.CLOUDY_BLUE_TWO,
    val value: String,
    val valueColor: Color = Color.Black,
    val valueAction: (() -> Unit)? = null,
    val content: @Composable (() -> Unit)? = null,
)
