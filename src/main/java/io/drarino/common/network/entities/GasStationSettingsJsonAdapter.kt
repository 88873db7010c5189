/*
 * Converts GasStationSettings to and from a JSON object with the keys colors and pictures, and
 * reads both through one shared Map<String, String> adapter obtained from Moshi. fromJson clears
 * one mask bit per key it reads and skips any other key. With both keys present it calls the plain
 * constructor. Otherwise it calls the cached reflective defaults constructor so that absent maps
 * become empty. toJson writes both keys in a fixed order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GasStationSettingsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GasStationSettings>() {
    private val options: JsonReader.Options = JsonReader.Options.of("colors",
            "pictures")

    private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            String::class.java), emptySet(), "colors")

    @Volatile
    private var constructorRef: Constructor<GasStationSettings>? = null

    /**
     * The capacity 40 equals the length of "GeneratedJsonAdapter(GasStationSettings)".
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter").append('(').append("GasStationSettings").append(')')
    }

    override fun fromJson(reader: JsonReader): GasStationSettings {
        var colors: Map<String, String>? = null
        var pictures: Map<String, String>? = null
        // Bit 0 tracks colors and bit 1 tracks pictures; each starts set, meaning "use the
        // default".
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, so 0 is colors and 1 is pictures; any
            // other name yields -1.
            when (reader.selectName(options)) {
                0 -> {
                    // A null map throws instead of becoming empty, and a duplicate key replaces
                    // the earlier value.
                    colors = mapOfStringStringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("colors", "colors", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    pictures = mapOfStringStringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("pictures", "pictures", reader)
                    // 0xfffffffd clears only bit 1.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc means both bits are cleared. For example, {"colors":{}} leaves the mask at
        // 0xfffffffe, so the else branch runs and pictures is built as an empty map.
        return if (mask0 == 0xfffffffc.toInt()) {
            GasStationSettings(
                colors = colors as Map<String, String>,
                pictures = pictures as Map<String, String>
            )
        } else {
            // The null maps passed for absent keys are ignored because their mask bits are set.
            // The constructor is looked up once and stored in the volatile field.
            val localConstructor: Constructor<GasStationSettings> = this.constructorRef ?:
                    GasStationSettings::class.java.getDeclaredConstructor(Map::class.java,
                            Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            localConstructor.newInstance(colors, pictures, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: GasStationSettings?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Both keys are always written, even when a map is empty.
        writer.beginObject()
        writer.name("colors")
        mapOfStringStringAdapter.toJson(writer, value_.colors)
        writer.name("pictures")
        mapOfStringStringAdapter.toJson(writer, value_.pictures)
        writer.endObject()
    }
}
