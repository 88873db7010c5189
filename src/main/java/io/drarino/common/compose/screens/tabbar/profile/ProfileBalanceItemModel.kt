/*
 * Describes one fuel balance row, keeping each amount both as a raw Double and as display text.
 * The companion factory reads a storage item that may be null, localizes the fuel name and liters
 * symbol through the shared localization service, formats each amount with DecimalFormatter and
 * returns the data-class implementation.
 */
package io.drarino.common.compose.screens.tabbar.profile

import io.drarino.common.compose.helpers.DecimalFormatter
import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserFuelStorageItem

interface ProfileBalanceItemModel {

    val fuelName: String

    val litersSymbol: String

    val availableAmount: Double

    val availableAmountText: String

    val ownAmount: Double

    val ownAmountText: String

    val appAmount: Double

    val appAmountText: String

    val partnersAmount: Double

    val partnersAmountText: String

    companion object {

        /**
         * A null item still yields a full model, with the name set to "- -" and every amount set
         * to 0.0, so a placeholder row can be drawn.
         */
        fun create(storageItem: UserFuelStorageItem?): ProfileBalanceItemModel {
            val localizationService = Model.shared.localizationService

            // The name falls back to "- -" both when the item is null and when its fuelType is
            // null.
            val fuelName = storageItem?.fuelType?.let { localizationService.localizeFuelKey(it) } ?: "- -"
            val litersSymbol = localizationService.localizeTextKey("litersSymbol")

            // Each text is formatted from the value stored beside it, so within one model the raw
            // and formatted amounts always match.
            val availableAmount = storageItem?.totalLiters ?: 0.0
            val availableAmountText = DecimalFormatter.format(availableAmount)

            val ownAmount = storageItem?.ownAmount ?: 0.0
            val ownAmountText = DecimalFormatter.format(ownAmount)

            val appAmount = storageItem?.appLiters ?: 0.0
            val appAmountText = DecimalFormatter.format(appAmount)

            val partnersAmount = storageItem?.partnersLiters ?: 0.0
            val partnersAmountText = DecimalFormatter.format(partnersAmount)

            return ProfileBalanceItemModelImpl(
                fuelName = fuelName,
                litersSymbol = litersSymbol,
                availableAmount = availableAmount,
                availableAmountText = availableAmountText,
                ownAmount = ownAmount,
                ownAmountText = ownAmountText,
                appAmount = appAmount,
                appAmountText = appAmountText,
                partnersAmount = partnersAmount,
                partnersAmountText = partnersAmountText,
            )
        }
    }
}
