/*
 * Declares the fields a balance-replenishment screen reads and builds them from a UserVoucher. The
 * factory passes the voucher's fuel type, amount and location id to the implementation, whose init
 * derives the fuel name, formatted liters and location name. The factory then sets the localized
 * header, the liters symbol and two drawable ids.
 */
package io.drarino.common.compose.screens.balanceReplenishment

import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserVoucher

public interface BalanceReplenishmentModel {
    public var successText: String

    public var fuelName: String
    public var fuelType: String
    public var liters: String
    public var litersAmount: Double
    public var litersSymbol: String

    public var locationId: String
    public var locationName: String

    public var plusResId: Int
    public var doneResId: Int

    public companion object {
        public fun create(voucher: UserVoucher): BalanceReplenishmentModel {
            val localizationService = Model.shared.localizationService
            return BalanceReplenishmentModelImpl(
                fuelType = voucher.fuelType.orEmpty(),
                litersAmount = voucher.amount ?: 0.0,
                locationId = voucher.locationId.orEmpty(),
            ).apply {
                // These four values are set only after construction, so until this block runs they
                // hold "" and 0.
                successText = localizationService.localizeTextKey("replenishAccount_successView_header")

                litersSymbol = localizationService.localizeTextKey("litersSymbol")

                plusResId = Model.shared.resources.getDrawableResId("ic_add")
                doneResId = Model.shared.resources.getDrawableResId("ic_done")
            }
        }
    }
}
