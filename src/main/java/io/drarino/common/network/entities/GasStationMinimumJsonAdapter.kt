/*
 * Converts GasStationMinimum to and from JSON by hand. fromJson reads each name into a local
 * variable through child adapters, which are looked up once per property type when the adapter is
 * built. An int mask records which of the two defaulted properties, fuelTypes and
 * availableServices, were seen. That mask decides between the normal constructor and a reflective
 * one that fills in defaults. Required values that are null in the JSON fail at once, while absent
 * ones fail after the whole object is read.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GasStationMinimumJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GasStationMinimum>() {
    /**
     * The position of each name here is the number selectName returns and the when branches in
     * fromJson match, so reordering or inserting a name means shifting those branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("gasStationId",
            "latitude", "longitude", "locationId", "activated", "fuelTypes", "publicBrand",
            "_embedded", "availableServices")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    /**
     * Shared by latitude and longitude; locationId and publicBrand likewise share
     * nullableStringAdapter below.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
            emptySet(), "latitude")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "locationId")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.java,
            emptySet(), "activated")

    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "fuelTypes")

    private val gasStationEmbeddedAdapter: JsonAdapter<GasStationEmbedded> =
            moshi.adapter(GasStationEmbedded::class.java, emptySet(), "embedded")

    private val nullableGasStationAvailableServicesAdapter: JsonAdapter<GasStationAvailableServices?>
            = moshi.adapter(GasStationAvailableServices::class.java, emptySet(),
            "availableServices")

    @Volatile
    private var constructorRef: Constructor<GasStationMinimum>? = null

    override fun fromJson(reader: JsonReader): GasStationMinimum {
        var id: String? = null
        var latitude: Double? = null
        var longitude: Double? = null
        var locationId: String? = null
        var activated: Boolean? = null
        var fuelTypes: List<String>? = null
        var publicBrand: String? = null
        var embedded: GasStationEmbedded? = null
        var availableServices: GasStationAvailableServices? = null
        // Each bit stands for a constructor parameter by position; reading fuelTypes clears bit 5
        // (0x20) and reading availableServices clears bit 8 (0x100), and any bit still set asks
        // the defaults constructor to use that parameter's default.
        var mask = -1 // Initialize with all bits set to 1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a non-null property fails here with unexpectedNull,
                // whereas an absent name leaves the local null and fails later with
                // missingProperty.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                        "gasStationId", reader)
                1 -> latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "latitude", "latitude", reader)
                2 -> longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "longitude", "longitude", reader)
                3 -> locationId = nullableStringAdapter.fromJson(reader) // Null is allowed!
                4 -> activated = nullableBooleanAdapter.fromJson(reader) // Null is allowed!
                5 -> {
                    fuelTypes = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fuelTypes", "fuelTypes", reader)
                    mask = mask and 0x20.inv()
                }
                6 -> publicBrand = nullableStringAdapter.fromJson(reader) // Null is allowed!
                7 -> embedded = gasStationEmbeddedAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("embedded", "_embedded", reader)
                8 -> {
                    availableServices = nullableGasStationAvailableServicesAdapter.fromJson(reader)
                    // The bit is cleared even when the value read is null, so an explicit null is
                    // passed through as given rather than replaced by the default.
                    mask = mask and 0x100.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Discards the unknown key's whole value, nested objects and arrays included,
                    // so the loop resumes at the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // 0xfffffedf is -1 with bits 0x20 and 0x100 cleared, meaning both defaulted properties
        // were present; the cast of fuelTypes below holds because bit 5 is cleared only after a
        // non-null list has been stored.
        if (mask == 0xfffffedf.toInt()) { // every property with a default value was read
            // No defaults needed, so the primary constructor can be used
            return GasStationMinimum(
                    id = id ?: throw Util.missingProperty("id", "gasStationId", reader),
                    latitude = latitude ?: throw Util.missingProperty("latitude", "latitude",
                        reader),
                    longitude = longitude ?: throw Util.missingProperty("longitude", "longitude",
                        reader),
                    locationId = locationId,
                    activated = activated,
                    fuelTypes = fuelTypes as List<String>,
                    publicBrand = publicBrand,
                    embedded = embedded ?: throw Util.missingProperty("embedded", "_embedded",
                        reader),
                    availableServices = availableServices
            )
        } else {
            // Some properties with default values are absent, so the synthetic defaults constructor is used
            @Suppress("UNCHECKED_CAST")
            val localConstructor = constructorRef ?: GasStationMinimum::class.java.getDeclaredConstructor(String::class.java,
                    Double::class.javaPrimitiveType, Double::class.javaPrimitiveType, String::class.java,
                    Boolean::class.javaObjectType, List::class.java, String::class.java,
                    GasStationEmbedded::class.java, GasStationAvailableServices::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                constructorRef = it
            }
            // Example: JSON without fuelTypes but with availableServices leaves mask at
            // 0xfffffeff; bit 5 is still set, so the null passed for fuelTypes is replaced by an
            // empty list. The trailing null fills the marker parameter in the looked-up signature.
            return localConstructor.newInstance(
                    id ?: throw Util.missingProperty("id", "gasStationId", reader),
                    latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
                    longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
                    locationId,
                    activated,
                    fuelTypes,
                    publicBrand,
                    embedded ?: throw Util.missingProperty("embedded", "_embedded", reader),
                    availableServices,
                    mask,
                    null
            )
        }
    }

    /**
     * Emits all nine names in the same order as the options list, handing null-valued properties
     * to the nullable adapters instead of leaving them out.
     */
    override fun toJson(writer: JsonWriter, value_: GasStationMinimum?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("gasStationId")
        stringAdapter.toJson(writer, value_.id)
        writer.name("latitude")
        doubleAdapter.toJson(writer, value_.latitude)
        writer.name("longitude")
        doubleAdapter.toJson(writer, value_.longitude)
        writer.name("locationId")
        nullableStringAdapter.toJson(writer, value_.locationId)
        writer.name("activated")
        nullableBooleanAdapter.toJson(writer, value_.activated)
        writer.name("fuelTypes")
        listOfStringAdapter.toJson(writer, value_.fuelTypes)
        writer.name("publicBrand")
        nullableStringAdapter.toJson(writer, value_.publicBrand)
        writer.name("_embedded")
        gasStationEmbeddedAdapter.toJson(writer, value_.embedded)
        writer.name("availableServices")
        nullableGasStationAvailableServicesAdapter.toJson(writer, value_.availableServices)
        writer.endObject()
    }

    /**
     * 39 is the exact length of the result: 21 characters for the prefix with its opening
     * parenthesis, 17 for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("GasStationMinimum").append(')')
    }
}
