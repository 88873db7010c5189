/*
 * Converts GasStationPumpEmbedded to and from JSON with Moshi, handing the list itself to a
 * List<String> adapter taken from the Moshi instance. fromJson reads one object and records in a
 * bit mask whether supportedFuelTypes appeared. It then builds the value either with the ordinary
 * constructor or with Kotlin's synthetic default-argument constructor, which is looked up by
 * reflection and cached in constructorRef.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GasStationPumpEmbeddedJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GasStationPumpEmbedded>() {
    private val options: JsonReader.Options =
            JsonReader.Options.of("supportedFuelTypes")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "fuelTypes")

    @Volatile
    private var constructorRef: Constructor<GasStationPumpEmbedded>? = null

    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("GasStationPumpEmbedded").append(')') }

    override fun fromJson(reader: JsonReader): GasStationPumpEmbedded {
        var fuelTypes: List<String>? = null
        // All bits set means every defaultable parameter is still missing; bit 0 stands for
        // fuelTypes.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws rather than falling back to the default, and a
                    // repeated key overwrites the earlier value.
                    fuelTypes = listOfStringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("fuelTypes", "supportedFuelTypes",
                            reader)
                    mask0 = mask0 and 1.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Once the key has been read, -1 and ~1 gives -2, which equals 1.inv(), so the plain
        // constructor runs.
        return if (mask0 == 1.inv()) {
            GasStationPumpEmbedded(
                fuelTypes = fuelTypes!!
            )
        } else {
            // The synthetic constructor takes the parameters, then the mask, then a marker; a set
            // bit makes it use the default, so an absent key yields an empty list.
            val localConstructor: Constructor<GasStationPumpEmbedded> =
                    this.constructorRef ?:
                    GasStationPumpEmbedded::class.java.getDeclaredConstructor(
                    List::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                fuelTypes,
                mask0,
                null
            )
        }
    }

    /**
     * Writing null fails here; callers wanting null output must wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: GasStationPumpEmbedded?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("supportedFuelTypes")
        listOfStringAdapter.toJson(writer, value_.fuelTypes)
        writer.endObject()
    }
}
