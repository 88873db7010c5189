/*
 * Adds read-only properties that classify a PaymentOption by its method, system and extension, and
 * builds localized labels and icon resource ids from them. getDescriptionFor and iconResId look up
 * text keys through the shared Model's localization service, so that service must be available
 * when they are read.
 */
package io.drarino.common.network.entities

import io.drarino.common.model.Model

val PaymentOption.cardBindingId: String?
    get() =
        (extension as? PaymentOptionExtension.CardBinding)?.data?.id

@get:JvmName("getIsCardBinding")
val PaymentOption.isCardBinding: Boolean
    get() = extension is PaymentOptionExtension.CardBinding

@get:JvmName("getIsCorporateCard")
val PaymentOption.isCorporateCard: Boolean
    get() =
        (extension as? PaymentOptionExtension.CardBinding)?.data?.isCorporateCard ?: false

/**
 * A bank-card option counts as new only while it carries no extension at all.
 */
@get:JvmName("getIsNewCard")
val PaymentOption.isNewCard: Boolean
    get() = method == "bank-card" &&
            extension == null

@get:JvmName("getIsBalance")
val PaymentOption.isBalance: Boolean
    get() = method == "balance"

@get:JvmName("getIsDummy")
val PaymentOption.isDummy: Boolean
    get() = method.isBlank() && system.isBlank()

/**
 * Checks run in this order: a card binding wrapping bank-card data, then a new card, then blank
 * fields, then balance. Example: key "productPaymentOption" with method "bank-card" and a non-null
 * extension that is not a card binding yields "productPaymentOption_bank-card".
 */
fun PaymentOption.getDescriptionFor(key: String): String {
    val localizationService = Model.shared.localizationService

    val ext = extension

    return if (ext is PaymentOptionExtension.CardBinding &&
        ext.data.extension is PaymentOptionExtension.BankCard
    ) {
        // The localized template receives the formatted masked PAN as its single argument and is
        // formatted with the default locale.
        String.format(
            localizationService.localizeTextKey("${key}_cardBinding_maskedPanArgs"),
            ext.data.extension.data.formattedMaskedPan
        )
    } else {
        if (isNewCard) {
            localizationService.localizeTextKey("${key}_newCard")
        } else {
            // A blank method or system, as in a dummy option, would otherwise build keys with
            // empty segments, so the fallback key is used instead.
            if (method.isBlank() || system.isBlank()) {
                localizationService.localizeTextKey("${key}_fallback")
            } else {
                if (method == "balance") {
                    localizationService.localizeTextKey("${key}_${method}_${system}")
                } else {
                    localizationService.localizeTextKey("${key}_${method}")
                }
            }
        }
    }
}

val PaymentOption.descriptionForGasStationOption: String
    get() = getDescriptionFor("gasStationPaymentOption")

val PaymentOption.descriptionForProductsOption: String
    get() = getDescriptionFor("productPaymentOption")

val PaymentOption.descriptionForPurchaseButton: String
    get() = getDescriptionFor("productPurchaseButton")

val PaymentOption.iconResId: Int
    get() {
        val localizationService = Model.shared.localizationService

        val ext = extension

        return if (ext is PaymentOptionExtension.CardBinding &&
            ext.data.extension is PaymentOptionExtension.BankCard
        ) {
            ext.data.extension.data.iconId
        } else {
            // A blank method or system yields 0 without any lookup; otherwise the localized text
            // under the icon key is passed to getDrawableResId.
            if (method.isBlank() || system.isBlank()) {
                0
            } else {
                Model.shared.resources.getDrawableResId(
                    if (method == "balance") {
                        localizationService.localizeTextKey("refuelingPaymentMethod_icon_${method}_${system}")
                    } else {
                        localizationService.localizeTextKey("refuelingPaymentMethod_icon_${method}")
                    }
                )
            }
        }
    }
