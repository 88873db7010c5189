/*
 * Describes the read-only values the coffee-failure sheet renders, plus a factory that builds them
 * from Model.shared. The factory looks up drawable ids by name and takes all texts from
 * localization keys. It reads these services only when create() is called, so the values stay
 * fixed for that instance afterwards.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session.coffeeFailed

import io.drarino.common.model.Model
import io.drarino.common.services.localization.LocalizationService

interface CoffeeFailedModel {
    val topIconResId: Int
    val buttonIconResId: Int
    val titleText: String
    val subtitleText: String
    val helpUrl: String
    val helpText: String

    companion object {
        fun create(): CoffeeFailedModel {
            val localizationService: LocalizationService = Model.shared.localizationService
            return CoffeeFailedModelImpl(
                topIconResId = Model.shared.resources.getDrawableResId("ic_fail_icon"),
                buttonIconResId = Model.shared.resources.getDrawableResId("ic_done"),
                titleText = localizationService.localizeTextKey("refueling_coffeeError_title"),
                subtitleText = localizationService.localizeTextKey("refueling_coffeeError_message"),
                helpUrl = localizationService.localizeTextKey("refueling_coffeeError_helpUrl"),
                helpText = localizationService.localizeTextKey("refueling_coffeeError_helpButton")
            )
        }
    }

}
