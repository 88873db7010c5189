/*
 * Converts UserAcceptances to and from a JSON object whose single "acceptances" key holds an
 * array. Each element is decoded by whatever adapter Moshi supplies for UserAcceptance, so the
 * rules for each element live there.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UserAcceptancesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserAcceptances>() {
    private val options: JsonReader.Options = JsonReader.Options.of("acceptances")

    /**
     * newParameterizedType builds the List<UserAcceptance> type, so Moshi returns a list adapter
     * that is typed by its element.
     */
    private val listOfUserAcceptanceAdapter: JsonAdapter<List<UserAcceptance>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, UserAcceptance::class.java),
            emptySet(), "acceptances")

    /**
     * Capacity 37 is the length of "GeneratedJsonAdapter(UserAcceptances)": 21 + 15 + 1.
     */
    public override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("UserAcceptances").append(')') }

    public override fun fromJson(reader: JsonReader): UserAcceptances {
        var acceptances: List<UserAcceptance>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null throws, unlike a missing key: {"acceptances":null} fails, while
                // {} yields an empty list.
                0 -> acceptances = listOfUserAcceptanceAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("acceptances", "acceptances", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing "acceptances" falls back to the constructor default.
        return UserAcceptances(
                acceptances = acceptances ?: emptyList()
        )
    }

    public override fun toJson(writer: JsonWriter, value_: UserAcceptances?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("acceptances")
        // The list is always written, and an empty one comes out as [].
        listOfUserAcceptanceAdapter.toJson(writer, value_.acceptances)
        writer.endObject()
    }
}
