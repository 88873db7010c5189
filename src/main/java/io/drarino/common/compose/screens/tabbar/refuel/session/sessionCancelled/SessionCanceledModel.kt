/*
 * Declares the four values the canceled-refueling screen shows and a factory that builds them from
 * the shared model's localization service and resources.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session.sessionCancelled

import io.drarino.common.model.Model

interface SessionCanceledModel {
    val titleText: String
    val messageText: String
    val helpText: String
    val okIconResId: Int

    companion object {
        /**
         * The factory resolves the three text keys and the ic_check drawable once and stores the
         * results, so a model created earlier keeps the strings it was built with.
         */
        fun create(): SessionCanceledModel {
            val localizationService = Model.Companion.shared.localizationService
            val drawableResId = Model.Companion.shared.resources.getDrawableResId("ic_check")
            return SessionCanceledModelImpl(
                localizationService.localizeTextKey("refueling_canceled_title"),
                localizationService.localizeTextKey("refueling_canceled_message"),
                localizationService.localizeTextKey("refueling_canceled_help"),
                drawableResId
            )
        }
    }
}
