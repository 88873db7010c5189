/*
 * Reads and writes PaymentOptionBankCard as a JSON object using Moshi. Reading walks the object's
 * keys one by one and stores each matched value in a local variable. Once the object is closed,
 * the card is built from those variables. Four fields are required and fail the read when they are
 * null or absent, while bindingType stays optional. Writing emits all five keys in a fixed order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PaymentOptionBankCardJsonAdapter(moshi: Moshi) : JsonAdapter<PaymentOptionBankCard>() {

    /**
     * The position of each name here is the index that selectName returns, so the branches in
     * fromJson must follow this order.
     */
    private val options = JsonReader.Options.of("maskedPan", "expirationDateMonth", "expirationDateYear", "bindingType",
            "paymentSystem")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "maskedPan")
    /**
     * Same String adapter as above; the difference is that a null result for bindingType is kept
     * instead of rejected.
     */
    private val nullableStringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "bindingType")

    override fun toString(): String {
        return "GeneratedJsonAdapter(PaymentOptionBankCard)"
    }

    /**
     * A repeated key overwrites the earlier value. Example: {"maskedPan":"1","maskedPan":"2"}
     * keeps "2". A key missing from the object only fails after endObject, through
     * missingProperty.
     */
    override fun fromJson(reader: JsonReader): PaymentOptionBankCard {
        reader.beginObject()
        var maskedPan: String? = null
        var expirationDateMonth: String? = null
        var expirationDateYear: String? = null
        var bindingType: String? = null
        var paymentSystem: String? = null

        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for any other key. Example:
            // "bindingType" gives 3.
            when (reader.selectName(options)) {
                0 -> maskedPan = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maskedPan",
                        "maskedPan", reader)
                1 -> expirationDateMonth = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "expirationDateMonth", "expirationDateMonth", reader)
                2 -> expirationDateYear = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "expirationDateYear", "expirationDateYear", reader)
                // No null check here, so an explicit JSON null and an absent key both leave
                // bindingType null.
                3 -> bindingType = nullableStringAdapter.fromJson(reader)
                4 -> paymentSystem = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("paymentSystem",
                        "paymentSystem", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each required local is checked in constructor order, so the first missing field in that
        // order is the one reported.
        return PaymentOptionBankCard(
                maskedPan ?: throw Util.missingProperty("maskedPan", "maskedPan", reader),
                expirationDateMonth ?: throw Util.missingProperty("expirationDateMonth", "expirationDateMonth",
                        reader),
                expirationDateYear ?: throw Util.missingProperty("expirationDateYear", "expirationDateYear",
                        reader),
                bindingType,
                paymentSystem ?: throw Util.missingProperty("paymentSystem", "paymentSystem", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: PaymentOptionBankCard?) {
        // This adapter rejects a null card outright; a caller that needs nulls must wrap it with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("maskedPan")
        stringAdapter.toJson(writer, value_.maskedPan)
        writer.name("expirationDateMonth")
        stringAdapter.toJson(writer, value_.expirationDateMonth)
        writer.name("expirationDateYear")
        stringAdapter.toJson(writer, value_.expirationDateYear)
        writer.name("bindingType")
        // bindingType goes through the nullable adapter, so a null value is passed on to the
        // writer rather than rejected.
        nullableStringAdapter.toJson(writer, value_.bindingType)
        writer.name("paymentSystem")
        stringAdapter.toJson(writer, value_.paymentSystem)
        writer.endObject()
    }
}
