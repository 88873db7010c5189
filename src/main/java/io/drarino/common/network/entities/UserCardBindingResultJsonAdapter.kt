/*
 * Maps UserCardBindingResult to and from a one-key JSON object through Moshi. The formUrl string
 * goes to an adapter requested from Moshi at construction.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserCardBindingResultJsonAdapter(moshi: Moshi) : JsonAdapter<UserCardBindingResult>() {
    private val options: JsonReader.Options = JsonReader.Options.of("formUrl")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "formUrl")

    /**
     * 43 equals the label length: 21 for the prefix, 21 for UserCardBindingResult, and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("UserCardBindingResult").append(')') }

    override fun fromJson(reader: JsonReader): UserCardBindingResult {
        var formUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present but null formUrl throws here. An absent one throws later as a missing
                // property, so the two errors stay distinct.
                0 -> formUrl = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("formUrl", "formUrl", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return UserCardBindingResult(
                formUrl = formUrl ?: throw Util.missingProperty("formUrl", "formUrl", reader)
                    )
    }

    /**
     * Output is always a one-key object. A null value_ is rejected rather than written as JSON
     * null.
     */
    override fun toJson(writer: JsonWriter, value_: UserCardBindingResult?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("formUrl")
        stringAdapter.toJson(writer, value_.formUrl)
        writer.endObject()
    }
}
