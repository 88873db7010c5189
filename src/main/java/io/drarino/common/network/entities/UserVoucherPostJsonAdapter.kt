/*
 * Converts UserVoucherPost to and from a JSON object with one required string key, voucherId,
 * using a Moshi string adapter for the value. Reading scans every key, keeps the last voucherId
 * seen and skips all others, then builds the object.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserVoucherPostJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UserVoucherPost>() {
    private val options: JsonReader.Options = JsonReader.Options.of("voucherId")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "voucherId")

    override fun toString(): String {
        return buildString(37) {
            append("GeneratedJsonAdapter(").append("UserVoucherPost").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): UserVoucherPost {
        var voucherId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for voucherId throws at once, while a missing key is caught only
                // after the object ends. A repeated key overwrites the earlier value.
                0 -> voucherId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("voucherId", "voucherId",
                    reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return UserVoucherPost(
            voucherId = voucherId ?: throw Util.missingProperty("voucherId", "voucherId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: UserVoucherPost?) {
        // Null input throws instead of writing JSON null, so callers that need nullable values
        // wrap this adapter with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("voucherId")
        stringAdapter.toJson(writer, value_.voucherId)
        writer.endObject()
    }
}
