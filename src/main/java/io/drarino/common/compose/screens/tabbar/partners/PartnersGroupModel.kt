package io.drarino.common.compose.screens.tabbar.partners

/**
 * Model of a multiple partner product items.
 * @param title - group title
 * @param products - products in group
 */
data class PartnersGroupModel(
    val title: String,
    val products: List<PartnersProductModel>,
)
