/*
 * Keeps the custom amount editor's state in Compose observable fields and turns typed text into a
 * clamped integer amount.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station.customEdit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.drarino.common.network.entities.UserSettingsRefuelPresetUnit

data class CustomEditModelImpl(
    override val unit: UserSettingsRefuelPresetUnit,
    override val minimum: Int,
    override val maximum: Int,
    override val limitText: String,
    override val confirmText: String,
    override val symbol: String,
    override val onConfirm: ((Double) -> Unit)?,
) : CustomEditModel {
    override var amountValue by mutableStateOf(0)
    override var amountText by mutableStateOf("")
    override var isEnabled by mutableStateOf(false)

    override fun onTextChange(value: String) {
        // Non-digits are dropped, so "1a5" gives 15; empty or Int-overflowing text yields null and
        // the run branch.
        value.filter { it.isDigit() }.toIntOrNull()?.let {
            var newAmount = it
            // With maximum 200, input 350 becomes 200 and the text shows "200".
            if (newAmount > maximum) newAmount = maximum
            isEnabled = newAmount >= minimum
            amountValue = newAmount
            amountText = newAmount.toString()
        } ?: run {
            isEnabled = false
            // Text clears but amountValue falls back to minimum.
            amountValue = minimum
            amountText = ""
        }
    }
}
