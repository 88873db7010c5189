/*
 * Holds the shared Compose color palette as fixed values in one object that other UI code reads
 * directly; RGB int triplets and 0xFF-prefixed ARGB longs both give fully opaque colors.
 */
package io.drarino.common.compose.constants

import androidx.compose.ui.graphics.Color

object ConstantsColors {
    /**
     * Start color of the B2C background gradient, which ends at LIFTED_BLUE.
     */
    val LIFTED_GRADIENT = Color(0, 255, 255)
    val LIFTED_BLUE = Color(0, 133, 255)
    val LIFTED_HINT = Color(0, 120, 230)
    val LIFTED_INFO = Color(233, 237, 255)
    val LIFTED_PURCHASED = Color(0xFFFFA916)

    val DIGITAL_INFO = Color(0XFFE6F3FF)
    val DIGITAL_BEST = Color(0XFF00bf58)

    val CLOUDY_BLUE = Color(211, 214, 227)
    val CLOUDY_BLUE_TWO = Color(191, 199, 212)
    val CLOUDY_BLUE_THREE = Color(183, 192, 207)
    val CLOUDY_80 = Color(128, 128, 128)
    val CLOUDY_8F = Color(143, 143, 143)
    val CLOUDY_DIGITAL = Color(89, 95, 104)
    val REDDISH_PINK = Color(255, 45, 85)
    val TOMATO = Color(238, 46, 36)
    /**
     * Same components as REDDISH_PINK, but a separate value, so changing one leaves the other as
     * it is.
     */
    val ERROR = Color(255, 45, 85)
    val VERY_LIGHT_PINK = Color(233, 233, 233)
    val COFFEE_LIGHT = Color(50, 50, 50)

    val DISCOUNT = Color(0xFF00ac74)
    val BEST = Color(0XFF2bc04d)
    val F5 = Color(0XFFf5f5f5)

    val D9 = Color(0xFFd9d9d9)
    val SILVER = Color(0xFFc8c7cc)
    val SHOP_QUANTITY = Color(0xFF979797)
}
