/*
 * Converts UserProductSKUFiltered to and from a JSON object with keys reason and sku. fromJson
 * reads each known key through a nullable adapter, so a missing key and a JSON null both leave
 * that property null. It skips unknown keys with their values and calls the constructor directly,
 * since neither property needs defaults. The sku value is delegated to whatever adapter moshi
 * supplies for UserProductSKU. toJson writes both keys in order and throws on a null root value.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class UserProductSKUFilteredJsonAdapter(moshi: Moshi) :
        JsonAdapter<UserProductSKUFiltered>() {
    private val options: JsonReader.Options = JsonReader.Options.of("reason", "sku")
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "reason")
    private val nullableUserProductSKUAdapter: JsonAdapter<UserProductSKU?> =
            moshi.adapter(UserProductSKU::class.java, emptySet(), "sku")

    override fun fromJson(reader: JsonReader): UserProductSKUFiltered {
        var reason: String? = null
        var sku: UserProductSKU? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key simply overwrites the earlier value.
                0 -> reason = nullableStringAdapter.fromJson(reader)
                1 -> sku = nullableUserProductSKUAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return UserProductSKUFiltered(
                reason = reason,
                sku = sku
        )
    }

    override fun toJson(writer: JsonWriter, value_: UserProductSKUFiltered?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("reason")
        nullableStringAdapter.toJson(writer, value_.reason)
        writer.name("sku")
        nullableUserProductSKUAdapter.toJson(writer, value_.sku)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(UserProductSKUFiltered)"
}
