/*
 * Reads and writes FuelingMixedBalanceLiters as a JSON object with a single numeric "liters" key.
 * fromJson walks the object once, keeps the last "liters" value it sees and skips other keys. It
 * builds the object only after endObject. toJson writes the same key back through the shared
 * Double adapter.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FuelingMixedBalanceLitersJsonAdapter(moshi: Moshi) : JsonAdapter<FuelingMixedBalanceLiters>() {
    private val options: JsonReader.Options = JsonReader.Options.of("liters")
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "liters")

    override fun fromJson(reader: JsonReader): FuelingMixedBalanceLiters {
        var liters: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here fails at once rather than counting as absent, and a repeated
                // key overwrites the earlier value.
                0 -> liters = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("liters", "liters", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {} gets past the loop with liters still null, so it fails here as a missing
        // property.
        return FuelingMixedBalanceLiters(
            liters = liters ?: throw Util.missingProperty("liters", "liters", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: FuelingMixedBalanceLiters?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("liters")
        doubleAdapter.toJson(writer, value_.liters)
        writer.endObject()
    }

    override fun toString(): String = buildString(47) {
            append("GeneratedJsonAdapter(").append("FuelingMixedBalanceLiters").append(')')
        }
}
