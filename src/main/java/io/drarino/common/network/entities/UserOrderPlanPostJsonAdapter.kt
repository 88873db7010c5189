/*
 * Converts UserOrderPlanPost to and from a JSON object with the keys "item" and "voucherId". The
 * constructor asks the given Moshi for one child adapter per field. fromJson matches each key
 * against a prebuilt options table, hands the value to the matching child adapter, and builds the
 * object only after the closing brace. toJson writes both keys in a fixed order. "item" must be
 * present and non-null, while "voucherId" may be absent or null.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class UserOrderPlanPostJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UserOrderPlanPost>() {
    /**
     * The position of each name sets the index that selectName returns, so 0 means item and 1
     * means voucherId in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("item", "voucherId")

    private val userOrderItemAdapter: JsonAdapter<UserOrderItem> =
        moshi.adapter(UserOrderItem::class.java, emptySet(), "item")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "voucherId")

    public override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("UserOrderPlanPost").append(')')
        }

    public override fun fromJson(reader: JsonReader): UserOrderPlanPost {
        var item: UserOrderItem? = null
        var voucherId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for item fails here at once, before the missing-property
                // check after the loop.
                0 -> item = userOrderItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("item", "item", reader)
                1 -> voucherId = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value is skipped along with the name, including any nested object or
                    // array, so the next hasNext sees the following key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"voucherId":"v1"} leaves item null and throws missingProperty, while
        // {"item":{…}} builds a result whose voucherId is null.
        return UserOrderPlanPost(
            item = item ?: throw Util.missingProperty("item", "item", reader),
            voucherId = voucherId,
        )
    }

    public override fun toJson(writer: JsonWriter, value_: UserOrderPlanPost?) {
        if (value_ == null) {
            // A null top-level value is rejected here; callers who need null support must wrap the
            // adapter with nullSafe.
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
