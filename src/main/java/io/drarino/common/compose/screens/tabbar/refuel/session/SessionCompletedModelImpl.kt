/*
 * Implements the completed summary so that the values set after creation are Compose state. The
 * six liters and money texts and the visibility flag each delegate to their own mutableStateOf
 * holder. The icon and the titles passed to the constructor are plain fields, so assigning them
 * does not notify readers. Being a data class, its equals, hashCode and copy consider only those
 * five constructor values.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session

import androidx.compose.runtime.mutableStateOf

internal data class SessionCompletedModelImpl(
    override var litersIconResId: Int,
    override var paidTitleText: String,
    override var reservedTitleText: String,
    override var returnedTitleText: String,
    override var accruedTitleText: String
) : SessionCompletedModel {

    private val paidLitersTextState = mutableStateOf("")
    private val paidMoneyTextState = mutableStateOf("")
    private val reservedMoneyTextState = mutableStateOf("")
    private val returnedLitersTextState = mutableStateOf("")
    private val returnedMoneyTextState = mutableStateOf("")
    private val accruedLitersTextState = mutableStateOf("")
    /**
     * The summary starts hidden with empty texts until a caller fills it and sets isVisible.
     */
    private val isVisibleState = mutableStateOf(false)

    override var paidLitersText: String
        get() = paidLitersTextState.value
        set(value) {
            paidLitersTextState.value = value
        }

    override var paidMoneyText: String
        get() = paidMoneyTextState.value
        set(value) {
            paidMoneyTextState.value = value
        }

    override var reservedMoneyText: String
        get() = reservedMoneyTextState.value
        set(value) {
            reservedMoneyTextState.value = value
        }

    override var returnedLitersText: String
        get() = returnedLitersTextState.value
        set(value) {
            returnedLitersTextState.value = value
        }

    override var returnedMoneyText: String
        get() = returnedMoneyTextState.value
        set(value) {
            returnedMoneyTextState.value = value
        }

    override var accruedLitersText: String
        get() = accruedLitersTextState.value
        set(value) {
            accruedLitersTextState.value = value
        }

    override var isVisible: Boolean
            get() = isVisibleState.value
            set(value) {
                isVisibleState.value = value
            }
}
