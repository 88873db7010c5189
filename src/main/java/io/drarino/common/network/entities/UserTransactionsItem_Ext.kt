/*
 * Extension functions that choose a drawable, a display name and a color for a
 * UserTransactionsItem. Icon and color branch on txType, and some icons are further split by extra
 * fields. The name comes from trying several localization keys in turn; any result equal to the
 * key tried is treated as not found.
 */
package io.drarino.common.network.entities

import androidx.compose.ui.graphics.Color
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.model.Model

fun UserTransactionsItem.getIconResId(): Int {
    val drawableRes = when (txType) {
        UserTransactionsType.PURCHASE -> "ic_transaction_refill"
        UserTransactionsType.SHOP -> "ic_transaction_coffee"
        // A null extra or any fuelingType other than "money" gives the plain refuel icon.
        UserTransactionsType.FUELING -> if (extra?.fuelingType == "money") "ic_transaction_inplace_refuel" else "ic_transaction_refuel"
        UserTransactionsType.BONUS -> "ic_transaction_bonus"
        // Any txSide other than "subtract", null included, gives the plus icon.
        UserTransactionsType.CORRECTION -> if(txSide == "subtract") "ic_transaction_correction_minus" else "ic_transaction_correction_plus"
        else -> ""
    }
    return Model.shared.resources.getDrawableResId(drawableRes)
}

fun UserTransactionsItem.getProductName(): String {
    val productName = productId ?: ""
    var str = Model.shared.localizationService.localizeFuelKey(productName)
    var productNameTmp = productName
    if (str == productName) {
        productNameTmp = productName.replace("-","_")
        str = Model.shared.localizationService.localizeFuelKey(productNameTmp)
    }
    val fuelType = extra?.fuelType
    fuelType?.let { fuelTypeLocal ->
        if (str == productNameTmp) {
            // Strips the fuel type from the original id, not the underscored one, then drops the
            // leading separator, so "ai-95-premium" with fuelType "ai-95" becomes "premium".
            productNameTmp = productName.replace(fuelTypeLocal,"").drop(1)
            str = Model.shared.localizationService.localizeFuelKey(productNameTmp)
        }
    }
    fuelType?.let { fuelTypeLocal ->
        if (str == productNameTmp) {
            str = Model.shared.localizationService.localizeFuelKey(fuelTypeLocal)
        }
    }
    // Compares with the last key tried, so a fuelType lookup returning "ai-95" unchanged still
    // differs from "premium" and is returned.
    return if (str != productNameTmp) str else productName
}

fun UserTransactionsItem.getColor(): Color {
    return when (txType) {
        UserTransactionsType.PURCHASE -> ConstantsColors.LIFTED_BLUE
        UserTransactionsType.SHOP -> ConstantsColors.CLOUDY_BLUE_THREE
        UserTransactionsType.FUELING -> ConstantsColors.CLOUDY_BLUE_THREE
        UserTransactionsType.BONUS -> ConstantsColors.REDDISH_PINK
        UserTransactionsType.CORRECTION -> Color.Black
        else -> Color.Transparent
    }
}
