/*
 * Converts GasStationPump to and from JSON with Moshi, matching the four wire keys by index
 * through options and delegating each value to a String, Int or embedded adapter. fromJson keeps
 * each field nullable while it reads, so that it can tell a missing key from a present one, and it
 * tracks only status in a bit mask because status is the one parameter with a default. At the end,
 * id, number and embedded must be present or missingProperty is thrown. toJson always writes all
 * four keys in a fixed order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GasStationPumpJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GasStationPump>() {
    private val options: JsonReader.Options = JsonReader.Options.of("gasPumpId",
            "vendorGasPumpNumber", "status", "_embedded")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "number")

    private val gasStationPumpEmbeddedAdapter: JsonAdapter<GasStationPumpEmbedded> =
            moshi.adapter(GasStationPumpEmbedded::class.java, emptySet(), "embedded")

    @Volatile
    private var constructorRef: Constructor<GasStationPump>? = null

    override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("GasStationPump").append(')') }

    override fun fromJson(reader: JsonReader): GasStationPump {
        var id: String? = null
        var number: Int? = null
        var status: String? = null
        var embedded: GasStationPumpEmbedded? = null
        // Bit 4 (1 shl 2) marks status, the third constructor parameter; the other bits stay set
        // because the other parameters have no defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Explicit JSON null for any key throws unexpectedNull; unknown keys fall to the
                // -1 branch, and repeated keys overwrite.
                0 -> id = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("id", "gasPumpId", reader)
                1 -> number = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("number", "vendorGasPumpNumber", reader)
                2 -> {
                    status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                            "status", reader)
                    // For example, reading status turns -1 into -5, which is 4.inv(), and that
                    // selects the direct constructor below.
                    mask0 = mask0 and 4.inv()
                }
                3 -> embedded = gasStationPumpEmbeddedAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("embedded", "_embedded", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // status!! holds because the mask only equals 4.inv() after the status branch has assigned
        // a non-null value.
        return if (mask0 == 4.inv()) {
            GasStationPump(
                id = id ?: throw Util.missingProperty("id", "gasPumpId", reader),
                number = number ?: throw Util.missingProperty("number", "vendorGasPumpNumber",
                        reader),
                status = status!!,
                embedded = embedded ?: throw Util.missingProperty("embedded", "_embedded",
                        reader)
            )
        } else {
            // Reached when status was absent: the synthetic constructor receives status as null
            // and the mask with bit 4 still set, so it substitutes UNDEFINED's string.
            val localConstructor: Constructor<GasStationPump> =
                    this.constructorRef ?:
                    GasStationPump::class.java.getDeclaredConstructor(String::class.java,
                    Int::class.javaPrimitiveType, String::class.java, GasStationPumpEmbedded::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            // The required fields are still checked here, so a missing id fails even when status
            // is the reason this path was taken.
            localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "gasPumpId", reader),
                number ?: throw Util.missingProperty("number", "vendorGasPumpNumber", reader),
                status,
                embedded ?: throw Util.missingProperty("embedded", "_embedded", reader),
                mask0,
                null
            )
        }
    }

    /**
     * Null input throws, and nullSafe() is the way to allow writing it.
     */
    override fun toJson(writer: JsonWriter, value_: GasStationPump?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("gasPumpId")
        stringAdapter.toJson(writer, value_.id)
        writer.name("vendorGasPumpNumber")
        intAdapter.toJson(writer, value_.number)
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("_embedded")
        gasStationPumpEmbeddedAdapter.toJson(writer, value_.embedded)
        writer.endObject()
    }
}
