/*
 * Converts UserProductPrice to and from JSON, mapping the JSON key amount to the total property
 * and currency to itself. fromJson collects both values in any order and skips unknown keys. It
 * builds the object only after the closing brace, so a single missing or null value fails the
 * whole read.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserProductPriceJsonAdapter(moshi: Moshi) : JsonAdapter<UserProductPrice>() {
    private val options: JsonReader.Options = JsonReader.Options.of("amount", "currency")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
        emptySet(), "total")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "currency")

    override fun toString(): String {
        return "GeneratedJsonAdapter(UserProductPrice)"
    }

    override fun fromJson(reader: JsonReader): UserProductPrice {
        reader.beginObject()
        var total: Double? = null
        var currency: String? = null
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    total = doubleAdapter.fromJson(reader)
                    // An explicit null fails here with an unexpected-null error, while an absent
                    // key fails later with a missing-property error.
                    if(total == null) {
                        throw Util.unexpectedNull("total", "amount",
                            reader)
                    }
                }
                1 -> {
                    currency = stringAdapter.fromJson(reader)
                    if(currency == null) {
                        throw Util.unexpectedNull("currency", "currency",
                            reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Neither property has a default, so no mask or reflective constructor is needed, and the
        // absence of either throws.
        return UserProductPrice(
            total = total ?: throw Util.missingProperty("total", "amount", reader),
            currency = currency ?: throw Util.missingProperty("currency", "currency",
                reader)
        )
    }

    /**
     * Both keys are always written in this order, and null input throws rather than producing JSON
     * null.
     */
    override fun toJson(writer: JsonWriter, value: UserProductPrice?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("amount")
        doubleAdapter.toJson(writer, value.total)
        writer.name("currency")
        stringAdapter.toJson(writer, value.currency)
        writer.endObject()
    }
}
