/*
 * Maps FuelingMixedPaidLiters to and from a JSON object with the keys "liters", "cost" and
 * "price". One Double adapter serves all three fields. fromJson fills three nullable locals in
 * whatever order the keys arrive, skips unknown keys, and after endObject requires all three to be
 * present. toJson always writes them in the fixed order liters, cost, price.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FuelingMixedPaidLitersJsonAdapter(moshi: Moshi) : JsonAdapter<FuelingMixedPaidLiters>() {
    /**
     * Option indexes 0, 1 and 2 must stay in step with the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("liters", "cost", "price")
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "liters")

    override fun fromJson(reader: JsonReader): FuelingMixedPaidLiters {
        var liters: Double? = null
        var cost: Double? = null
        var price: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> liters = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("liters", "liters", reader)
                1 -> cost = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cost", "cost", reader)
                2 -> price = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("price", "price", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"price":1.9,"liters":10.0} fills price and liters but leaves cost null, so
        // construction fails with a missing-property error for "cost".
        return FuelingMixedPaidLiters(
            liters = liters ?: throw Util.missingProperty("liters", "liters", reader),
            cost = cost ?: throw Util.missingProperty("cost", "cost", reader),
            price = price ?: throw Util.missingProperty("price", "price", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: FuelingMixedPaidLiters?) {
        // Null is rejected here; wrapping with nullSafe() makes the adapter write JSON null
        // instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("liters")
        doubleAdapter.toJson(writer, value_.liters)
        writer.name("cost")
        doubleAdapter.toJson(writer, value_.cost)
        writer.name("price")
        doubleAdapter.toJson(writer, value_.price)
        writer.endObject()
    }

    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("FuelingMixedPaidLiters").append(')')
        }
}
