/*
 * Defines the content of the promo popup and a factory that fills it. create reads the icon id and
 * every text, including the button URL, from the shared Model's resources and localization service
 * each time it is called, so the values follow the current locale at that moment. onClose is
 * passed through unchanged.
 */
package io.drarino.common.compose.screens.tabbar.refuel.promoCarcade

import io.drarino.common.model.Model

interface PromoCarcadeModel {
    val iconResId: Int
    val headerText: String
    val messageText: String
    val textList: List<String>
    val buttonText: String
    val buttonUrl: String

    /**
     * The screen supplies a callback here that starts its dismissal.
     */
    val onClose: (() -> Unit)?

    companion object {
        fun create(onClose: (() -> Unit)?): PromoCarcadeModel {
            val localizationService = Model.shared.localizationService
            return PromoCarcadeModelImpl(
                iconResId = Model.shared.resources.getDrawableResId("ic_carcade_big"),
                headerText = localizationService.localizeTextKey("carcade_promoBig_header"),
                messageText = localizationService.localizeTextKey("carcade_promoBig_message"),
                textList = listOf(
                    localizationService.localizeTextKey("carcade_promoBig_bulletedTextP1"),
                    localizationService.localizeTextKey("carcade_promoBig_bulletedTextP2")
                ),
                buttonText = localizationService.localizeTextKey("carcade_promoBig_button"),
                buttonUrl = localizationService.localizeTextKey("carcade_promoBig_buttonUrl"),
                onClose = onClose
            )
        }
    }
}
