/*
 * Converts Locations to and from a JSON object with one key, locations, and delegates the list to
 * a List<String> adapter resolved from Moshi at construction. While reading, fromJson clears a
 * mask bit when the key appears and ignores any other key. With the key it calls the constructor
 * directly; without it, the reflective defaults constructor supplies the empty default. toJson
 * always writes the key.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LocationsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Locations>() {
    private val options: JsonReader.Options = JsonReader.Options.of("locations")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "locations")

    @Volatile
    private var constructorRef: Constructor<Locations>? = null

    /**
     * 31 is the length of "GeneratedJsonAdapter(Locations)".
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter").append('(').append("Locations").append(')')
    }

    override fun fromJson(reader: JsonReader): Locations {
        var locations: List<String>? = null
        // Bit 0 stays set unless locations is read, which signals that the default must be used.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null throws instead of producing an empty list; a duplicate key
                    // overwrites the earlier one.
                    locations = listOfStringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("locations", "locations", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {} keeps the mask at -1, which is not 0xfffffffe, so the reflective path
        // builds an empty list.
        return if (mask0 == 0xfffffffe.toInt()) {
            Locations(
                locations = locations as List<String>
            )
        } else {
            // The lookup matches Kotlin's defaults constructor signature (List, int mask, marker)
            // and is cached after its first use.
            val localConstructor: Constructor<Locations> = this.constructorRef ?:
                    Locations::class.java.getDeclaredConstructor(List::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // A null locations is passed here, but the set bit 0 makes the constructor use its
            // default.
            localConstructor.newInstance(locations, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: Locations?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("locations")
        listOfStringAdapter.toJson(writer, value_.locations)
        writer.endObject()
    }
}
