/*
 * Reads and writes UserSettingsPromoPopup JSON with Moshi, sharing one adapter for non-null
 * strings, one for nullable strings and one for nullable boxed integers across the nine fields.
 * fromJson collects each known key into a local nullable variable and skips unknown keys. After
 * the closing brace it builds the object with its primary constructor. The required fields id and
 * showTrigger fail in two ways: an explicit JSON null throws as soon as it is read, while an
 * absent key throws only after the whole object is consumed. toJson writes all nine keys in
 * declaration order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserSettingsPromoPopupJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserSettingsPromoPopup>() {
    /**
     * Each name's position is the index selectName yields, and every when branch in fromJson
     * relies on it, so reordering these names means renumbering the branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "url",
            "urlKey", "showFromDatetime", "showTillDatetime", "showMaxCount", "showPriority",
            "showDebounceSeconds", "showTrigger")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "url")

    /**
     * Uses the boxed Integer type, so a JSON null reads as null rather than failing as a primitive
     * int would.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "showMaxCount")

    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("UserSettingsPromoPopup").append(')') }

    override fun fromJson(reader: JsonReader): UserSettingsPromoPopup {
        // Every field starts null; a repeated key overwrites the earlier value, and an optional
        // key that never appears leaves its field null.
        var id: String? = null
        var url: String? = null
        var urlKey: String? = null
        var showFromDatetime: String? = null
        var showTillDatetime: String? = null
        var showMaxCount: Int? = null
        var showPriority: Int? = null
        var showDebounceSeconds: Int? = null
        var showTrigger: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // For example, {"id": null} throws here through unexpectedNull, before the rest of
                // the object is read.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                        "id", reader)
                1 -> url = nullableStringAdapter.fromJson(reader)
                2 -> urlKey = nullableStringAdapter.fromJson(reader)
                3 -> showFromDatetime = nullableStringAdapter.fromJson(reader)
                4 -> showTillDatetime = nullableStringAdapter.fromJson(reader)
                5 -> showMaxCount = nullableIntAdapter.fromJson(reader)
                6 -> showPriority = nullableIntAdapter.fromJson(reader)
                7 -> showDebounceSeconds = nullableIntAdapter.fromJson(reader)
                8 -> showTrigger = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("showTrigger", "showTrigger", reader)
            }
        }
        reader.endObject()
        // Reached only after endObject; e.g. {"id":"a"} with no showTrigger key gets through the
        // loop and then throws missingProperty for showTrigger.
        return UserSettingsPromoPopup(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            url = url,
            urlKey = urlKey,
            showFromDatetime = showFromDatetime,
            showTillDatetime = showTillDatetime,
            showMaxCount = showMaxCount,
            showPriority = showPriority,
            showDebounceSeconds = showDebounceSeconds,
            showTrigger = showTrigger ?: throw
                    Util.missingProperty("showTrigger", "showTrigger", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: UserSettingsPromoPopup?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each of the nine names is written in declaration order, and null optional values are
        // passed to the nullable adapters unchanged.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.name("urlKey")
        nullableStringAdapter.toJson(writer, value_.urlKey)
        writer.name("showFromDatetime")
        nullableStringAdapter.toJson(writer, value_.showFromDatetime)
        writer.name("showTillDatetime")
        nullableStringAdapter.toJson(writer, value_.showTillDatetime)
        writer.name("showMaxCount")
        nullableIntAdapter.toJson(writer, value_.showMaxCount)
        writer.name("showPriority")
        nullableIntAdapter.toJson(writer, value_.showPriority)
        writer.name("showDebounceSeconds")
        nullableIntAdapter.toJson(writer, value_.showDebounceSeconds)
        writer.name("showTrigger")
        stringAdapter.toJson(writer, value_.showTrigger)
        writer.endObject()
    }
}
