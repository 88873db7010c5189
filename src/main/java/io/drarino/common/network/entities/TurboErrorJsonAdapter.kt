/*
 * Reads and writes TurboError as a JSON object with the keys "error" and "message", both required
 * strings. fromJson accepts the keys in any order, skips unknown ones, and throws if either is
 * null or absent. toJson always emits both.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TurboErrorJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TurboError>() {
    private val options: JsonReader.Options = JsonReader.Options.of("error", "message")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "error")

    /**
     * Capacity 32 matches "GeneratedJsonAdapter(TurboError)": 21 + 10 + 1 characters.
     */
    public override fun toString(): String = buildString(32) {
            append("GeneratedJsonAdapter(").append("TurboError").append(')') }

    public override fun fromJson(reader: JsonReader): TurboError {
        var error: String? = null
        var message: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Both branches share stringAdapter, which yields null for a JSON null; the elvis
                // turns that into an exception naming the property and the JSON key.
                0 -> error = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("error",
                        "error", reader)
                1 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
                        "message", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"error":"x"} the loop ends with message still null, so missingProperty throws here.
        return TurboError(
                error = error ?: throw Util.missingProperty("error", "error", reader),
                message = message ?: throw Util.missingProperty("message", "message", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: TurboError?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("error")
        stringAdapter.toJson(writer, value_.error)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
