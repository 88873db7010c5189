/*
 * Reads and writes UserAvailableBanner as a JSON object through Moshi. fromJson walks the object's
 * keys, matches each by its index in options, and hands the value to one of two child adapters
 * fetched from the Moshi instance at construction. toJson writes both keys in a fixed order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UserAvailableBannerJsonAdapter(moshi: Moshi) : JsonAdapter<UserAvailableBanner>() {
    /**
     * Index order here must match the when branches in fromJson: 0 is id, 1 is filterLocationIds.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
            "filterLocationIds")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "id")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            String::class.java), emptySet(), "filterLocationIds")

    /**
     * Capacity 41 is exactly the label length: 21 characters for the prefix, 19 for
     * UserAvailableBanner, 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(41) {
            append("GeneratedJsonAdapter(").append("UserAvailableBanner").append(')') }

    override fun fromJson(reader: JsonReader): UserAvailableBanner {
        var id_: String? = null
        var filterLocationIds: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for id fails at once, so a null id and a missing id raise
                // different errors.
                0 -> id_ = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                // Null is accepted here, so a JSON null and an absent key both leave the list
                // null.
                1 -> filterLocationIds = nullableListOfStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing id is detected only after the whole object is consumed, and a repeated key
        // keeps its last value.
        return UserAvailableBanner(
                id = id_ ?: throw Util.missingProperty("id", "id", reader),
                filterLocationIds = filterLocationIds
                    )
    }

    override fun toJson(writer: JsonWriter, value_: UserAvailableBanner?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("filterLocationIds")
        nullableListOfStringAdapter.toJson(writer, value_.filterLocationIds)
        writer.endObject()
    }
}
