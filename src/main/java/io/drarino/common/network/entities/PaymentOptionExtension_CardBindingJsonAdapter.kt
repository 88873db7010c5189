/*
 * Converts the card-binding variant to and from a JSON object keyed only by "data". The
 * PaymentOptionCardBinding adapter from Moshi reads and writes the nested value.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class PaymentOptionExtension_CardBindingJsonAdapter(moshi: Moshi) :
    JsonAdapter<PaymentOptionExtension.CardBinding>() {
    /**
     * Index 0 from selectName means "data"; any unmatched key gives -1 and is skipped together
     * with its value.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data")

    private val paymentOptionCardBindingAdapter: JsonAdapter<PaymentOptionCardBinding> =
        moshi.adapter(PaymentOptionCardBinding::class.java, emptySet(), "data")

    public override fun toString(): String = buildString(56) { append("GeneratedJsonAdapter(").append("PaymentOptionExtension.CardBinding").append(')') }

    public override fun fromJson(reader: JsonReader): PaymentOptionExtension.CardBinding {
        var data_: PaymentOptionCardBinding? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null under "data" throws unexpectedNull right away; a duplicated key
                    // simply replaces the earlier value.
                    data_ = paymentOptionCardBindingAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reaching the end of the object without a "data" key leaves data_ null and makes
        // missingProperty throw, so a CardBinding is never built with missing data.
        return PaymentOptionExtension.CardBinding(
            data_ ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: PaymentOptionExtension.CardBinding?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        paymentOptionCardBindingAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
