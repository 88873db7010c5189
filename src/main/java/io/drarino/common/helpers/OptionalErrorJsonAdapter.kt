/*
 * Moshi adapter that reads and writes OptionalError as a JSON object with a single "message"
 * field.
 */
package io.drarino.common.helpers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@OptIn(ExperimentalStdlibApi::class)
class OptionalErrorJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OptionalError>() {
    /**
     * Pre-encoded name list; selectName returns 0 for "message" and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "message"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java,
        emptySet(),
        "message"
    )

    override fun toString(): String = "GeneratedJsonAdapter(OptionalError)"

    override fun fromJson(reader: JsonReader): OptionalError {
        // Stays null when "message" is absent or JSON null; a repeated "message" key overwrites
        // the earlier value.
        var message: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> message = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return OptionalError(
            message = message
        )
    }

    override fun toJson(writer: JsonWriter, value_: OptionalError?) {
        // Null values are rejected here; callers that need null output must wrap the adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        // A null message goes to the nullable string adapter, so whether it appears as null
        // depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
