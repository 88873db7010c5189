/*
 * Maps UserAcceptance to and from a JSON object with the keys "agreementId", "accepted" and
 * "agreementType". The two strings are mandatory: fromJson throws if either is JSON null or
 * absent, while "accepted" may be null, absent, true or false. toJson writes the keys in that
 * fixed order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserAcceptanceJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserAcceptance>() {
    private val options: JsonReader.Options = JsonReader.Options.of("agreementId", "accepted",
            "agreementType")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "agreementId")

    /**
     * javaObjectType selects the boxed java.lang.Boolean, so a JSON null decodes to null rather
     * than failing as the primitive boolean adapter would.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "accepted")

    /**
     * Capacity 36 equals the length of "GeneratedJsonAdapter(UserAcceptance)": 21 + 14 + 1.
     */
    public override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("UserAcceptance").append(')') }

    public override fun fromJson(reader: JsonReader): UserAcceptance {
        var agreementId: String? = null
        var accepted: Boolean? = null
        var agreementType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> agreementId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("agreementId", "agreementId", reader)
                // There is no null check here, so {"agreementId":"a","agreementType":"t"} and the
                // same object with "accepted":null both give accepted = null.
                1 -> accepted = nullableBooleanAdapter.fromJson(reader)
                2 -> agreementType = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("agreementType", "agreementType", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only the two string fields are verified; accepted is passed through as read.
        return UserAcceptance(
                agreementId = agreementId ?: throw Util.missingProperty("agreementId", "agreementId",
                        reader),
                accepted = accepted,
                agreementType = agreementType ?: throw Util.missingProperty("agreementType",
                        "agreementType", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: UserAcceptance?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("agreementId")
        stringAdapter.toJson(writer, value_.agreementId)
        writer.name("accepted")
        // A null accepted still goes through the adapter, and whether the pair appears in the
        // output depends on the writer's null handling.
        nullableBooleanAdapter.toJson(writer, value_.accepted)
        writer.name("agreementType")
        stringAdapter.toJson(writer, value_.agreementType)
        writer.endObject()
    }
}
