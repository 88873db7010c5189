/*
 * Reads and writes UserOrderPut as a JSON object with an "item" key and a "voucherId" key. It
 * follows the same steps as the other adapter. It gets its child adapters from Moshi when it is
 * built, selects each key by its index in options, and skips unknown keys. The object is assembled
 * only once the whole JSON object has been read. A missing or null item throws, whereas voucherId
 * is optional.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class UserOrderPutJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UserOrderPut>() {
    /**
     * The indexes follow this order, which the when branches in fromJson rely on: 0 for item and 1
     * for voucherId.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("item", "voucherId")

    private val userOrderItemAdapter: JsonAdapter<UserOrderItem> =
        moshi.adapter(UserOrderItem::class.java, emptySet(), "item")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "voucherId")

    public override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("UserOrderPut").append(')')
        }

    public override fun fromJson(reader: JsonReader): UserOrderPut {
        var item: UserOrderItem? = null
        var voucherId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // The ?: turns a JSON null into an unexpectedNull error, because item is
                // non-nullable in UserOrderPut.
                0 -> item = userOrderItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("item", "item", reader)
                1 -> voucherId = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and the value keeps the reader aligned when the
                    // server adds extra fields.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Repeated keys are allowed: the last value read for each key wins, and a missing item
        // throws missingProperty.
        return UserOrderPut(
            item = item ?: throw Util.missingProperty("item", "item", reader),
            voucherId = voucherId,
        )
    }

    public override fun toJson(writer: JsonWriter, value_: UserOrderPut?) {
        if (value_ == null) {
            // This adapter never writes a top-level null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("item")
        userOrderItemAdapter.toJson(writer, value_.item)
        writer.name("voucherId")
        nullableStringAdapter.toJson(writer, value_.voucherId)
        writer.endObject()
    }
}
