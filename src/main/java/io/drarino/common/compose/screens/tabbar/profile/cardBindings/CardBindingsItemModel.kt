/*
 * Holds one saved card's binding id, masked number and drawable resource ids.
 */
package io.drarino.common.compose.screens.tabbar.profile.cardBindings

internal data class CardBindingsItemModel(
    val bindingId: String,
    val cardIconResId: Int,
    val cardMaskedPan: String,
    val deleteResId: Int,
)
