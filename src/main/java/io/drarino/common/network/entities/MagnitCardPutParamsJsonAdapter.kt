/*
 * Converts MagnitCardPutParams to and from a JSON object with the keys deviceId and cardNumber,
 * reading both through one String adapter. Neither constructor parameter has a default, so there
 * is no mask and no reflective constructor. An absent key or a null value fails with an exception,
 * and unknown keys are skipped. toJson writes both fields.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MagnitCardPutParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MagnitCardPutParams>() {
    /**
     * The order fixes the indexes that selectName returns: 0 for deviceId and 1 for cardNumber.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("deviceId", "cardNumber")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "deviceId")

    /**
     * 41 is the length of "GeneratedJsonAdapter(MagnitCardPutParams)".
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter").append('(').append("MagnitCardPutParams").append(')')
    }

    override fun fromJson(reader: JsonReader): MagnitCardPutParams {
        var deviceId: String? = null
        var cardNumber: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null throws right away; a repeated key keeps the last value.
                0 -> deviceId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("deviceId", "deviceId", reader)
                1 -> cardNumber = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("cardNumber", "cardNumber", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are detected only after the whole object has been consumed, and each one
        // throws missingProperty.
        return MagnitCardPutParams(
                deviceId = deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
                cardNumber = cardNumber ?: throw Util.missingProperty("cardNumber", "cardNumber",
                        reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MagnitCardPutParams?) {
        // A null value throws here, so nullable output needs the nullSafe wrapper named in the
        // message.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("deviceId")
        stringAdapter.toJson(writer, value_.deviceId)
        writer.name("cardNumber")
        stringAdapter.toJson(writer, value_.cardNumber)
        writer.endObject()
    }
}
