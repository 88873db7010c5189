/*
 * Holds a fixed style and one observable text field, and its getters return the constructor values
 * unchanged.
 */
package io.drarino.common.compose.common

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

internal class DigitalLitersModelImpl(
    private val iconResId: Int,
    private val background: Brush,
    private val textColor: Color
) : DigitalLitersModel {

    /**
     * Backed by Compose state, so assigning a new amount recomposes any control that reads it.
     */
    override var litersAmountText: String by mutableStateOf("")

    override fun getLitersIconResId(): Int = iconResId

    override fun getBackgroundBrush(): Brush = background

    override fun getTextColor(): Color = textColor
}
