/*
 * Derived display values for a bank card: the last four PAN characters, an icon drawable chosen by
 * payment system, and a corporate flag.
 */
@file:JvmName("PaymentOptionBankCard_ExtKt")

package io.drarino.common.network.entities

import io.drarino.common.model.Model
import io.drarino.common.resources.Resources
import io.drarino.turbo.R
import java.util.Locale

/**
 * Example: a 16-character maskedPan ending in "1234" gives "1234". A value of four characters or
 * fewer is returned whole.
 */
val PaymentOptionBankCard.formattedMaskedPan
    get() = if (maskedPan.length > 4) maskedPan.takeLast(4) else maskedPan

/**
 * Example: paymentSystem "VISA" becomes the key "ic_cardType_visa", which is localized and
 * lowercased. If the lookup returns zero or less, ic_cardtype_other is used.
 */
val PaymentOptionBankCard.iconId: Int
    get() {
        val localizedKey = Model.shared.localizationService
                .localizeTextKey("ic_cardType_${paymentSystem.lowercase(Locale.ROOT)}")
        val resources: Resources = Model.shared.resources
        return resources.getDrawableResId(localizedKey.lowercase(Locale.ROOT))
                .let { if (it > 0) it else R.drawable.ic_cardtype_other }
    }

/**
 * This is an exact, case-sensitive match, so a null bindingType yields false.
 */
val PaymentOptionBankCard.isCorporateCard
    get() = bindingType == "corporate-card"
