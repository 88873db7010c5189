/*
 * Converts FuelingMixedDigitalLiters to and from a JSON object whose only recognised key is
 * "liters". Parsing matches names against the one-entry options table, reads a double for a match
 * and skips anything else. It checks that the key was present only after the object closes.
 * Writing emits the key and value in the same shape.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FuelingMixedDigitalLitersJsonAdapter(moshi: Moshi) : JsonAdapter<FuelingMixedDigitalLiters>() {
    private val options: JsonReader.Options = JsonReader.Options.of("liters")
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "liters")

    override fun fromJson(reader: JsonReader): FuelingMixedDigitalLiters {
        var liters: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // selectName returns 0 for "liters" and -1 for any other name; a null value raises
                // unexpectedNull here.
                0 -> liters = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("liters", "liters", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The unmatched name is still pending, so both the name and its value must be
                    // consumed before the next loop step.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return FuelingMixedDigitalLiters(
            liters = liters ?: throw Util.missingProperty("liters", "liters", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: FuelingMixedDigitalLiters?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("liters")
        doubleAdapter.toJson(writer, value_.liters)
        writer.endObject()
    }

    override fun toString(): String = buildString(47) {
            append("GeneratedJsonAdapter(").append("FuelingMixedDigitalLiters").append(')')
        }
}
