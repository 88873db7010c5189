/*
 * Converts ShoppingProductExtra to and from a JSON object. fromJson walks the object's keys, keeps
 * refuelingSliderImage and discards any other key. toJson writes that single key. Both directions
 * use the one nullable String adapter obtained from the Moshi instance passed to the constructor.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class ShoppingProductExtraJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ShoppingProductExtra>() {
    /**
     * selectName returns 0 when the key is refuelingSliderImage and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("refuelingSliderImage")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "refuelingSliderImage")

    override fun fromJson(reader: JsonReader): ShoppingProductExtra {
        // Stays null when the key is absent, so an empty object {} yields
        // ShoppingProductExtra(null).
        var refuelingSliderImage: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> refuelingSliderImage = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName consumes the unmatched key and skipValue discards its value,
                    // including any nested structure.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ShoppingProductExtra(
            refuelingSliderImage = refuelingSliderImage
        )
    }

    override fun toJson(writer: JsonWriter, value_: ShoppingProductExtra?) {
        // A null value is rejected here, so writing a nullable extra needs the nullSafe() wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("refuelingSliderImage")
        nullableStringAdapter.toJson(writer, value_.refuelingSliderImage)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ShoppingProductExtra)"
}
