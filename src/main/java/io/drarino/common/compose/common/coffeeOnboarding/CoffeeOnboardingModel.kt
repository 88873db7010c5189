/*
 * Holds the two drawable ids and four texts that the onboarding panel shows. The companion
 * create() looks up the drawables by name through Model.shared.resources and the texts by key
 * through Model.shared.localizationService, then wraps them in a CoffeeOnboardingModelImpl.
 */
package io.drarino.common.compose.common.coffeeOnboarding

import io.drarino.common.model.Model

interface CoffeeOnboardingModel {
    /**
     * The content treats an id of zero or below as no image for this field and for closeIconResId.
     */
    val backgroundIconResId: Int
    val closeIconResId: Int
    val whatsNewText: String
    val titleText: String
    val subtitleText: String
    val buttonText: String

    companion object {
        /**
         * Every lookup runs at call time and each call builds a new instance, so text reflects the
         * localization in effect when it is called.
         */
        fun create(): CoffeeOnboardingModel {
            val localizationService = Model.shared.localizationService
            val resources = Model.shared.resources

            val backgroundIconResId = resources.getDrawableResId("bg_coffee_onboarding")
            val closeIconResId = resources.getDrawableResId("ic_coffee_onboard_close")

            val whatsNewText = localizationService.localizeTextKey("coffeeOnboarding_whatsNew")
            val titleText = localizationService.localizeTextKey("coffeeOnboarding_title")
            val subtitleText = localizationService.localizeTextKey("coffeeOnboarding_subtitle")
            val buttonText = localizationService.localizeTextKey("coffeeOnboarding_button")

            return CoffeeOnboardingModelImpl(backgroundIconResId = backgroundIconResId, closeIconResId = closeIconResId, whatsNewText = whatsNewText, titleText = titleText, subtitleText = subtitleText, buttonText = buttonText)
        }
    }
}
