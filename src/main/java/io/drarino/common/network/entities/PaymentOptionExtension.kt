/*
 * Holds a payment option's extra data as one of two variants, each wrapping a single data object;
 * Moshi picks the variant from the label in the "type" field, "bank-card" or "card-binding".
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass
import dev.zacsweers.moshix.sealed.annotations.TypeLabel

@JsonClass(generateAdapter = true, generator = "sealed:type")
sealed class PaymentOptionExtension {

    @TypeLabel(label = "bank-card")
    @JsonClass(generateAdapter = true)
    data class BankCard(val data: PaymentOptionBankCard) : PaymentOptionExtension()

    @TypeLabel(label = "card-binding")
    @JsonClass(generateAdapter = true)
    data class CardBinding(val data: PaymentOptionCardBinding) : PaymentOptionExtension()
}
