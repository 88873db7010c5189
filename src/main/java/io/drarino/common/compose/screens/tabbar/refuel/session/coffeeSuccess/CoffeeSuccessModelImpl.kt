/*
 * Keeps one order's fixed texts as data class constructor properties. The two progress flags sit
 * in the class body as Compose state.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session.coffeeSuccess

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal data class CoffeeSuccessModelImpl(
    override val orderId: String,
    override val imageUrl: String?,
    override val paidText: String,
    override val productText: String,
    override val dateText: String,
    override val titleText: String,
    override val subtitleText: String,
    override val confirmText: String,
    override val cancelText: String,
    override val helpUrl: String,
    override val helpText: String
) : CoffeeSuccessModel {
    /**
     * These flags are declared outside the constructor, so equals, hashCode, copy and toString
     * ignore them, while any change recomposes the composables that read them.
     */
    override var isConfirming: Boolean by mutableStateOf(false)
    override var isCancelling: Boolean by mutableStateOf(false)
}
