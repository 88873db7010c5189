/*
 * Converts GasStationSearches to and from a JSON object whose only recognised key is gasStations,
 * and hands the list itself to a List<GasStationMinimum> adapter fetched from Moshi once at
 * construction. fromJson reads the object's keys and records in a bit mask which constructor
 * arguments it saw. It then calls the plain constructor when every argument was read, or a
 * reflective defaults constructor when one was not. toJson always writes the key.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GasStationSearchesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GasStationSearches>() {
    private val options: JsonReader.Options = JsonReader.Options.of("gasStations")

    private val listOfGasStationMinimumAdapter: JsonAdapter<List<GasStationMinimum>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, GasStationMinimum::class.java), emptySet(),
            "gasStations")

    @Volatile
    private var constructorRef: Constructor<GasStationSearches>? = null

    /**
     * The capacity 40 is the exact length of "GeneratedJsonAdapter(GasStationSearches)": 20 + 1 +
     * 18 + 1.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter").append('(').append("GasStationSearches").append(')')
    }

    override fun fromJson(reader: JsonReader): GasStationSearches {
        var gasStations: List<GasStationMinimum>? = null
        // Every bit starts set and bit 0 is cleared once gasStations is read, so a bit still set
        // marks an argument that must take its declared default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws instead of falling back to the default list; a
                    // repeated key simply overwrites the earlier list.
                    gasStations = listOfGasStationMinimumAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("gasStations", "gasStations", reader)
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
        // Equal to 0xfffffffe only when gasStations was read, as in {"gasStations":[]}; an object
        // without the key leaves the mask at -1 and takes the reflective branch.
        return if (mask0 == 0xfffffffe.toInt()) {
            GasStationSearches(
                gasStations = gasStations as List<GasStationMinimum>
            )
        } else {
            // Kotlin's defaults constructor takes the arguments, then the int mask, then a marker,
            // and substitutes the declared default wherever a mask bit is set; the lookup is
            // cached in the volatile field after first use.
            val localConstructor: Constructor<GasStationSearches> = this.constructorRef ?:
                    GasStationSearches::class.java.getDeclaredConstructor(List::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            localConstructor.newInstance(gasStations, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: GasStationSearches?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("gasStations")
        listOfGasStationMinimumAdapter.toJson(writer, value_.gasStations)
        writer.endObject()
    }
}
