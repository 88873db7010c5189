/*
 * Tags identify each row kind; the pin row reuses PROMO.
 */
package io.drarino.common.compose.screens.tabbar.profile

enum class ProfileItemTags {
    TRANSACTIONS,
    REGIONS,
    CARDS,
    EMAIL,
    PROMO,
    HELP,
    ABOUT,
}
