package io.drarino.common.compose.screens.tabbar.partners

/**
 * Model of a single partner product.
 * @param imageUrl - url of partner logo image
 * @param link - link of the partner product
 */
data class PartnersProductModel(
    val imageUrl: String,
    val link: String,
)
