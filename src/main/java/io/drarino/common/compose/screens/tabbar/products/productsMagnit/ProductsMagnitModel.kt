/*
 * Describes the state and tap actions of a Magnit promo screen, and builds that state. The
 * companion's create looks up every text through the shared localization service and every icon
 * through drawable lookups. It empties the agreement URL when its key is unresolved and constructs
 * the implementation. Only then does it copy the stored card number from preferences into
 * cardNumber. Every other value stays fixed once built.
 */
package io.drarino.common.compose.screens.tabbar.products.productsMagnit

import io.drarino.common.model.Model

interface ProductsMagnitModel {

    // ///
    // Data
    // ///

    val titleText: String
    val iconResId: Int
    val headerText: String
    val messageTopText: String
    val messageBottomText: String
    val buttonText: String
    val agreementUrl: String
    val agreementText: String
    /**
     * This is the only writable member, and create assigns it after construction instead of
     * passing it to the constructor.
     */
    var cardNumber: String

    val cardMagnitIconResId: Int
    val cardDeleteIconResId: Int

    // ///
    // Actions
    // ///

    fun onTapAgreement()
    fun onTapCardAdd()
    fun onTapCardRemove()

    // ///
    // Factory
    // ///

    companion object {

        fun create(): ProductsMagnitModel {
            val localizationService = Model.shared.localizationService

            val titleText = localizationService.localizeTextKey("magnit_promoBig_screenTitle")
            val iconResId = Model.shared.resources.getDrawableResId("ic_magnit_big")
            val headerText = localizationService.localizeTextKey("magnit_promoBig_header")
            val messageTopText = localizationService.localizeTextKey("magnit_promoBig_message_top")
            val messageBottomText = localizationService.localizeTextKey("magnit_promoBig_message_bottom")
            val buttonText = localizationService.localizeTextKey("magnit_promoBig_button")
            // It is declared var because the check below may reset it, and an empty URL later
            // makes the agreement tap do nothing.
            var agreementUrl = localizationService.localizeTextKey("magnit_promoBig_agreementUrl")
            // An untranslated key comes back as the key itself, meaning no agreement link is configured
            if (agreementUrl == "magnit_promoBig_agreementUrl") {
                agreementUrl = ""
            }
            val agreementText = localizationService.localizeTextKey("magnit_promoBig_agreement")
            val cardMagnitIconResId = Model.shared.resources.getDrawableResId("ic_card_magnit")
            val cardDeleteIconResId = Model.shared.resources.getDrawableResId("ic_card_recycle")
            val model = ProductsMagnitModelImpl(
                titleText = titleText,
                iconResId = iconResId,
                headerText = headerText,
                messageTopText = messageTopText,
                messageBottomText = messageBottomText,
                buttonText = buttonText,
                agreementUrl = agreementUrl,
                agreementText = agreementText,
                cardMagnitIconResId = cardMagnitIconResId,
                cardDeleteIconResId = cardDeleteIconResId
            )
            // The preference is read once, so the model starts with the stored card but keeps its
            // own copy of that value, not a link to the preference.
            model.cardNumber = Model.shared.preferences.userMagnitCard.value

            return model
        }

    }

}
