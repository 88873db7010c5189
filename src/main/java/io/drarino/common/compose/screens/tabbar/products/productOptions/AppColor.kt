package io.drarino.common.compose.screens.tabbar.products.productOptions

import androidx.compose.ui.graphics.Color

/**
 * Colours of the payment options popup.
 */
internal object AppColor {
    val black = Color.Black
}
