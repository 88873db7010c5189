/*
 * Maps each banner identifier to the string it is known by.
 */
package io.drarino.common.compose.screens.tabbar.products

enum class UserAvailableBannerID(val string: String) {
    MAGNIT("magnit-fix"),
    TELE2("tele2"),
    VTB("vtb"),
    FORA("forabank"),
}
