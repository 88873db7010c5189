/*
 * Converts UserCardBindingPost to and from a JSON object through Moshi, and all three fields are
 * required strings. One string adapter serves every field. fromJson matches keys by option index
 * and rejects an explicit null for a field as soon as it is read. It checks for absent keys only
 * after endObject. toJson writes the fields in declaration order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserCardBindingPostJsonAdapter(moshi: Moshi) : JsonAdapter<UserCardBindingPost>() {
    /**
     * Positions 0, 1 and 2 line up with the when branches in fromJson, so reordering one requires
     * reordering the other.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("paymentSystemId",
            "successUrl", "failUrl")

    /**
     * The field name passed here is paymentSystemId, yet this same instance also reads and writes
     * successUrl and failUrl.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "paymentSystemId")

    /**
     * 41 is exactly the length of the label: 21 prefix characters, 19 for UserCardBindingPost, and
     * 1 for the parenthesis.
     */
    override fun toString(): String = buildString(41) {
            append("GeneratedJsonAdapter(").append("UserCardBindingPost").append(')') }

    override fun fromJson(reader: JsonReader): UserCardBindingPost {
        var paymentSystemId: String? = null
        var successUrl: String? = null
        var failUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> paymentSystemId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("paymentSystemId", "paymentSystemId", reader)
                1 -> successUrl = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("successUrl", "successUrl", reader)
                2 -> failUrl = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("failUrl", "failUrl", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The checks run in argument order, so an object lacking both successUrl and failUrl
        // reports successUrl first. Duplicate keys keep their last value.
        return UserCardBindingPost(
                paymentSystemId = paymentSystemId ?: throw Util.missingProperty("paymentSystemId",
                    "paymentSystemId", reader),
                successUrl = successUrl ?: throw Util.missingProperty("successUrl", "successUrl",
                    reader),
                failUrl = failUrl ?: throw Util.missingProperty("failUrl", "failUrl", reader)
                    )
    }

    override fun toJson(writer: JsonWriter, value_: UserCardBindingPost?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("paymentSystemId")
        stringAdapter.toJson(writer, value_.paymentSystemId)
        writer.name("successUrl")
        stringAdapter.toJson(writer, value_.successUrl)
        writer.name("failUrl")
        stringAdapter.toJson(writer, value_.failUrl)
        writer.endObject()
    }
}
