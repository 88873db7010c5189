/*
 * Converts the bank-card variant to and from a JSON object whose only recognized key is "data".
 * The inner value is read and written by the PaymentOptionBankCard adapter that Moshi supplies
 * when this adapter is built.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class PaymentOptionExtension_BankCardJsonAdapter(moshi: Moshi) :
    JsonAdapter<PaymentOptionExtension.BankCard>() {
    /**
     * selectName returns 0 when the key is "data" and -1 for any other key, which is then skipped
     * along with its value.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data")

    private val paymentOptionBankCardAdapter: JsonAdapter<PaymentOptionBankCard> =
        moshi.adapter(PaymentOptionBankCard::class.java, emptySet(), "data")

    public override fun toString(): String = buildString(53) { append("GeneratedJsonAdapter(").append("PaymentOptionExtension.BankCard").append(')') }

    public override fun fromJson(reader: JsonReader): PaymentOptionExtension.BankCard {
        var data_: PaymentOptionBankCard? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null for "data" fails here at once; if "data" appears twice, the
                    // later value wins.
                    data_ = paymentOptionBankCardAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object with no "data" key, such as {}, leaves data_ null, so missingProperty throws
        // instead of building a BankCard.
        return PaymentOptionExtension.BankCard(
            data_ ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: PaymentOptionExtension.BankCard?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        paymentOptionBankCardAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
