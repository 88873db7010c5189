/*
 * Describes the completed-refuelling summary as mutable text fields. Its factory builds an
 * implementation from the shared Model, resolving the liters icon and four localized titles, and
 * leaves the liters and money texts and the visibility flag to be set afterwards.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session

import io.drarino.common.model.Model

interface SessionCompletedModel {
    var litersIconResId: Int

    var paidTitleText: String
    var paidLitersText: String
    var paidMoneyText: String

    var reservedTitleText: String
    var reservedMoneyText: String

    var returnedTitleText: String
    var returnedLitersText: String
    var returnedMoneyText: String

    var accruedTitleText: String
    var accruedLitersText: String

    var isVisible: Boolean

    companion object {
        /**
         * Reads Model.shared at call time, so the shared resources and localization service must
         * be ready before create is called.
         */
        fun create(): SessionCompletedModel {
            val resources = Model.shared.resources
            val localizationService = Model.shared.localizationService
            return SessionCompletedModelImpl(
                litersIconResId = resources.getDrawableResId("ic_liters_digital_blue"),
                paidTitleText = localizationService.localizeTextKey("refueling_completed_paidTitle"),
                reservedTitleText = localizationService.localizeTextKey("refueling_completed_reservedTitle"),
                returnedTitleText = localizationService.localizeTextKey("refueling_completed_returnedTitle"),
                accruedTitleText = localizationService.localizeTextKey("refueling_completed_accruedTitle"),
            )
        }
    }
}
