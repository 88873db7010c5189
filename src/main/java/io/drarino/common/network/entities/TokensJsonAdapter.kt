/*
 * Converts Tokens to and from a JSON object keyed "jwt", "userId" and "_links". fromJson fills
 * three locals in whatever key order the input uses, then checks that both strings arrived before
 * it builds the object. toJson writes all three keys in a fixed order. One string adapter serves
 * both string fields, and a separate nullable adapter handles the links.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TokensJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Tokens>() {
    /**
     * selectName returns the index of the matched key in this list, so the order here fixes the 0,
     * 1 and 2 branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("jwt", "userId",
            "_links")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "token")

    private val nullableRegisterLinksAdapter: JsonAdapter<RegisterLinks?> =
            moshi.adapter(RegisterLinks::class.java, emptySet(), "links")

    /**
     * Capacity 28 is the exact length of "GeneratedJsonAdapter(Tokens)": 21 + 6 + 1.
     */
    public override fun toString(): String = buildString(28) {
            append("GeneratedJsonAdapter(").append("Tokens").append(')') }

    public override fun fromJson(reader: JsonReader): Tokens {
        var token: String? = null
        var userId: String? = null
        var links: RegisterLinks? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for "jwt" fails here, and a repeated key simply overwrites
                // the earlier value.
                0 -> token = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("token", "jwt", reader)
                1 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                        "userId", reader)
                // A null or absent "_links" leaves links null without error.
                2 -> links = nullableRegisterLinksAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Tokens(
                token = token ?: throw Util.missingProperty("token", "jwt", reader),
                userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
                links = links
        )
    }

    public override fun toJson(writer: JsonWriter, value_: Tokens?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("jwt")
        stringAdapter.toJson(writer, value_.token)
        writer.name("userId")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("_links")
        nullableRegisterLinksAdapter.toJson(writer, value_.links)
        writer.endObject()
    }
}
