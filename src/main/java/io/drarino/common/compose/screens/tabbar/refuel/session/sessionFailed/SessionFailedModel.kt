/*
 * Describes the data and confirm callback behind a session-failure screen. It offers three
 * factories, one per SessionFailedReason. Each factory pulls the same failure icon and localized
 * strings from Model.shared and wraps them in SessionFailedModelImpl. The factories differ in
 * which text keys they use and in whether help text and a help URL are filled in.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session.sessionFailed

import io.drarino.common.compose.helpers.DecimalFormatter
import io.drarino.common.model.Model

/**
 * An empty helpUrl means no help link is available. The hold variant also leaves helpText empty.
 */
interface SessionFailedModel {
    val iconResId: Int
    val titleText: String
    val subtitleText: String
    val helpText: String
    val helpUrl: String
    val buttonText: String
    /**
     * Tells callers which factory built this model.
     */
    val reason: SessionFailedReason

    // Callbacks
    val onConfirm: () -> Unit

    companion object {
        /**
         * The hold variant shows the total amount that was attempted plus the extra hold amount.
         * Its helpText and helpUrl are always empty.
         */
        fun createHold(totalPrice: Double, onConfirm: () -> Unit): SessionFailedModel {
            val iconResId = Model.shared.resources.getDrawableResId("ic_fail_icon")
            // This extra hold amount is added to the title's total and also shown on its own in
            // the subtitle.
            val defaultRefuelExtraHoldAmount = Model.shared.preferences.defaultRefuelExtraHoldAmount
            val localizationService = Model.shared.localizationService
            return SessionFailedModelImpl(
                iconResId = iconResId,
                titleText = with(localizationService) {
                    // The title argument is totalPrice plus the extra hold amount. For example,
                    // 40.0 plus 10.0 gives 50.0, which DecimalFormatter formats before it goes
                    // into the localized format string.
                    String.format(
                        format = localizeTextKey("fueling_holdError_titleArgs"),
                        DecimalFormatter.format(
                            totalPrice + defaultRefuelExtraHoldAmount,
                        ),
                    )
                },
                subtitleText = with(localizationService) {
                    // The subtitle shows only the extra hold amount, without the price.
                    String.format(
                        format = localizeTextKey("fueling_holdError_subtitleArgs"),
                        DecimalFormatter.format(
                            defaultRefuelExtraHoldAmount,
                        ),
                    )
                },
                helpText = "",
                helpUrl = "",
                buttonText = localizationService.localizeTextKey("fueling_holdError_button"),
                reason = SessionFailedReason.FAILED_HOLD,
                onConfirm = onConfirm,
            )
        }

        /**
         * Uses fixed texts with no amounts and a generic next button. The help URL falls back to
         * empty when the key is untranslated.
         */
        fun createSession(onConfirm: () -> Unit): SessionFailedModel {
            val iconResId = Model.shared.resources.getDrawableResId("ic_fail_icon")
            val localizationService = Model.shared.localizationService
            return SessionFailedModelImpl(
                iconResId = iconResId,
                titleText = localizationService.localizeTextKey("refueling_fuelSessionFailed_header"),
                subtitleText = localizationService.localizeTextKey("refueling_fuelSessionFailed_message"),
                helpText = localizationService.localizeTextKey("refueling_fuelSessionFailed_helpButton"),
                // A missing translation comes back as the key itself
                helpUrl = localizationService.localizeTextKey("refueling_fuelSessionFailed_helpUrl").let { helpUrl ->
                    if (helpUrl != "refueling_fuelSessionFailed_helpUrl") helpUrl else ""
                },
                buttonText = localizationService.localizeTextKey("buttons_nextButton"),
                reason = SessionFailedReason.FAILED_SESSION,
                onConfirm = onConfirm,
            )
        }

        /**
         * Builds the unavailable-station model. If the help-URL key comes back unchanged, it is
         * treated as missing and replaced with an empty string, the same check as in
         * createSession.
         */
        fun createUnavailable(onConfirm: () -> Unit): SessionFailedModel {
            val iconResId = Model.shared.resources.getDrawableResId("ic_fail_icon")
            val localizationService = Model.shared.localizationService
            return SessionFailedModelImpl(
                iconResId = iconResId,
                titleText = localizationService.localizeTextKey("refueling_unavailable_header_v2"),
                subtitleText = localizationService.localizeTextKey("refueling_unavailable_info_v2"),
                helpText = localizationService.localizeTextKey("refueling_unavailable_helpButton"),
                helpUrl = localizationService.localizeTextKey("refueling_unavailable_helpUrl").let { helpUrl ->
                    if (helpUrl != "refueling_unavailable_helpUrl") helpUrl else ""
                },
                buttonText = localizationService.localizeTextKey("refueling_unavailable_button"),
                reason = SessionFailedReason.UNAVAILABLE_STATION,
                onConfirm = onConfirm,
            )
        }
    }
}
