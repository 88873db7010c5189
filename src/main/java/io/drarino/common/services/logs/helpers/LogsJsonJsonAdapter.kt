/*
 * Moshi adapter for LogsJson. fromJson reads the object name by name and records in a bit mask
 * which of message and strings were present. With both present it calls the primary constructor;
 * otherwise it uses Kotlin's defaults constructor, looked up by reflection and cached. toJson
 * always writes both fields.
 */
package io.drarino.common.services.logs.helpers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LogsJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LogsJson>() {
    /**
     * The order of names fixes the indices that selectName returns below: 0 for message and 1 for
     * strings.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("message", "strings")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "message")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
        "strings")

    /**
     * Cached on first use. Two threads racing here may each look the constructor up, but both
     * store an equivalent value.
     */
    @Volatile
    private var constructorRef: Constructor<LogsJson>? = null

    override fun toString(): String = buildString(30) {
            append("GeneratedJsonAdapter(").append("LogsJson").append(')') }

    override fun fromJson(reader: JsonReader): LogsJson {
        var message: String? = null
        var strings: List<String>? = null
        // Bit set for each property still missing; cleared bits mean the value was read
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null is rejected with an error rather than replaced by the
                    // default.
                    message = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("message", "message", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    strings = listOfStringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("strings", "strings", reader)
                    mask0 = mask0 and 2.inv()
                }
            }
        }
        reader.endObject()
        // -4 has bits 0 and 1 cleared, so both fields were read. If only message was read, the
        // mask is -2 and the reflective path runs instead.
        if (mask0 == -4) {
            return LogsJson(
                message = message!!,
                strings = strings!!
            )
        }
        // The synthetic constructor takes the raw values, the mask and a marker. Set bits tell it
        // to use the default for that parameter, so the nulls passed for absent fields are
        // replaced.
        val localConstructor: Constructor<LogsJson> = this.constructorRef ?: LogsJson::class.java
            .getDeclaredConstructor(String::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
        return localConstructor.newInstance(message, strings, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: LogsJson?) {
        // A null LogsJson cannot be written by this adapter itself.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("strings")
        listOfStringAdapter.toJson(writer, value_.strings)
        writer.endObject()
    }
}
