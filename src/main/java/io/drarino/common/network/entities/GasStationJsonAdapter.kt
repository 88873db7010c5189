/*
 * Converts GasStation objects to and from JSON with Moshi, mapping JSON names such as gasStationId
 * and _embedded onto the Kotlin properties. fromJson reads the object once into local variables
 * using selectName. Along the way it records in mask0 which of the three defaultable collection
 * parameters were present. After endObject it either calls the constructor directly or
 * reflectively calls the synthetic defaults constructor so Kotlin defaults fill the gaps. toJson
 * writes every property back in a fixed order, using delegate adapters obtained from the Moshi
 * instance given at construction.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GasStationJsonAdapter(moshi: Moshi) : JsonAdapter<GasStation>() {
  /**
   * Name order is the contract with fromJson: selectName returns a name's index in this list, so
   * index 0 is gasStationId and 16 is takeOffMode, and reordering requires renumbering the when
   * branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("gasStationId",
      "vendorGasStationId", "gasStationName", "gasStationType", "brand", "subnet", "address",
      "latitude", "longitude", "locationId", "activated", "fuelTypes", "fuelingLimits",
      "userFuelingLimits", "_embedded", "publicBrand", "takeOffMode")

  /**
   * Used for id, brand and address; the other String properties go through nullableStringAdapter,
   * which accepts JSON null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "vendorId")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "latitude")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "activated")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "fuelTypes")

  private val mapOfStringRefuelLimitAdapter: JsonAdapter<Map<String, RefuelLimit>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      RefuelLimit::class.java), emptySet(), "fuelingLimits")

  private val mapOfStringListOfRefuelLimitAdapter: JsonAdapter<Map<String,
      List<RefuelLimit>>> = moshi.adapter(Types.newParameterizedType(Map::class.java,
      String::class.java, Types.newParameterizedType(List::class.java, RefuelLimit::class.java)),
      emptySet(), "userFuelingLimits")

  private val gasStationEmbeddedAdapter: JsonAdapter<GasStationEmbedded> =
      moshi.adapter(GasStationEmbedded::class.java, emptySet(), "embedded")

  /**
   * Capacity 32 is only a buffer hint; the result is the fixed text
   * GeneratedJsonAdapter(GasStation).
   */
  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("GasStation").append(')') }

  override fun fromJson(reader: JsonReader): GasStation {
    var id: String? = null
    var vendorId: String? = null
    var name: String? = null
    var type: String? = null
    var brand: String? = null
    var subnet: String? = null
    var address: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var locationId: String? = null
    var activated: Boolean? = null
    var fuelTypes: List<String>? = null
    var fuelingLimits: Map<String, RefuelLimit>? = null
    var userFuelingLimits: Map<String, List<RefuelLimit>>? = null
    var embedded: GasStationEmbedded? = null
    var publicBrand: String? = null
    var takeOffMode: String? = null
    // Bit i stands for constructor parameter i; all bits start set, and only bits 11, 12 and 13
    // (fuelTypes, fuelingLimits, userFuelingLimits) are cleared, each when that value is read.
    // Bits still set tell the synthetic constructor to use that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null here throws at once, while a missing gasStationId is only caught after the
          // object ends.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "gasStationId",
              reader)
        }
        1 -> {
          // Nullable properties accept JSON null, stay null when absent and have no mask bit
          // involved.
          vendorId = nullableStringAdapter.fromJson(reader)
        }
        2 -> {
          name = nullableStringAdapter.fromJson(reader)
        }
        3 -> {
          type = nullableStringAdapter.fromJson(reader)
        }
        4 -> {
          brand = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("brand", "brand",
              reader)
        }
        5 -> {
          subnet = nullableStringAdapter.fromJson(reader)
        }
        6 -> {
          address = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("address",
              "address", reader)
        }
        7 -> {
          // latitude and longitude are required, so absence throws missingProperty once the object
          // has been read.
          latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude",
              "latitude", reader)
        }
        8 -> {
          longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude",
              "longitude", reader)
        }
        9 -> {
          locationId = nullableStringAdapter.fromJson(reader)
        }
        10 -> {
          activated = nullableBooleanAdapter.fromJson(reader)
        }
        11 -> {
          fuelTypes = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fuelTypes",
              "fuelTypes", reader)
          // Clearing bit 11 only after a non-null read is what keeps the later fuelTypes!! from
          // failing.
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          fuelingLimits = mapOfStringRefuelLimitAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("fuelingLimits", "fuelingLimits", reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          userFuelingLimits = mapOfStringListOfRefuelLimitAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("userFuelingLimits", "userFuelingLimits", reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          // The embedded property is required and read from the JSON name _embedded.
          embedded = gasStationEmbeddedAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "embedded", "_embedded", reader)
        }
        15 -> {
          publicBrand = nullableStringAdapter.fromJson(reader)
        }
        16 -> {
          takeOffMode = nullableStringAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Names outside options are dropped along with their values, so extra fields in the
          // payload do not break parsing.
          reader.skipValue()
        }
      }
    }
    // Missing-property checks run after this call, so they report the reader's position after the
    // object.
    reader.endObject()
    // 0xffffc7ff is -1 with bits 11 to 13 cleared, meaning all three collections were present. For
    // example, if userFuelingLimits is absent, mask0 ends as 0xffffe7ff, this test fails, and the
    // reflective path lets bit 13 select the default.
    if (mask0 == 0xffffc7ff.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return GasStation(
          id = id ?: throw Util.missingProperty("id", "gasStationId", reader),
          vendorId = vendorId,
          name = name,
          type = type,
          brand = brand ?: throw Util.missingProperty("brand", "brand", reader),
          subnet = subnet,
          address = address ?: throw Util.missingProperty("address", "address", reader),
          latitude = latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
          longitude = longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
          locationId = locationId,
          activated = activated,
          fuelTypes = fuelTypes!!,
          fuelingLimits = fuelingLimits!!,
          userFuelingLimits = userFuelingLimits!!,
          embedded = embedded ?: throw Util.missingProperty("embedded", "_embedded", reader),
          publicBrand = publicBrand,
          takeOffMode = takeOffMode
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<GasStation> = this.constructorRef ?:
          GasStation::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
          String::class.java, Boolean::class.javaObjectType, List::class.java, Map::class.java,
          Map::class.java, GasStationEmbedded::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      // Arguments follow the declared constructor order, then mask0 and null for the marker
      // parameter. Absent collections are passed as null and replaced by defaults because their
      // bits are still set.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "gasStationId", reader),
          vendorId,
          name,
          type,
          brand ?: throw Util.missingProperty("brand", "brand", reader),
          subnet,
          address ?: throw Util.missingProperty("address", "address", reader),
          latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
          longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
          locationId,
          activated,
          fuelTypes,
          fuelingLimits,
          userFuelingLimits,
          embedded ?: throw Util.missingProperty("embedded", "_embedded", reader),
          publicBrand,
          takeOffMode,
          mask0,
          null
      )
    }
  }

    @Volatile
    private var constructorRef: Constructor<GasStation>? = null

  override fun toJson(writer: JsonWriter, value: GasStation?) {
    if (value == null) {
        // Non-null only: callers that need null output must wrap this adapter with nullSafe().
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Writes all seventeen names in options order, using the same JSON names so the output reads
    // back through fromJson.
    writer.name("gasStationId")
    stringAdapter.toJson(writer, value.id)
    writer.name("vendorGasStationId")
    nullableStringAdapter.toJson(writer, value.vendorId)
    writer.name("gasStationName")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("gasStationType")
    nullableStringAdapter.toJson(writer, value.type)
    writer.name("brand")
    stringAdapter.toJson(writer, value.brand)
    writer.name("subnet")
    nullableStringAdapter.toJson(writer, value.subnet)
    writer.name("address")
    stringAdapter.toJson(writer, value.address)
    writer.name("latitude")
    doubleAdapter.toJson(writer, value.latitude)
    writer.name("longitude")
    doubleAdapter.toJson(writer, value.longitude)
    writer.name("locationId")
    nullableStringAdapter.toJson(writer, value.locationId)
    writer.name("activated")
    nullableBooleanAdapter.toJson(writer, value.activated)
    writer.name("fuelTypes")
    listOfStringAdapter.toJson(writer, value.fuelTypes)
    writer.name("fuelingLimits")
    mapOfStringRefuelLimitAdapter.toJson(writer, value.fuelingLimits)
    writer.name("userFuelingLimits")
    mapOfStringListOfRefuelLimitAdapter.toJson(writer, value.userFuelingLimits)
    // The embedded property goes out under _embedded, the name fromJson expects.
    writer.name("_embedded")
    gasStationEmbeddedAdapter.toJson(writer, value.embedded)
    writer.name("publicBrand")
    nullableStringAdapter.toJson(writer, value.publicBrand)
    writer.name("takeOffMode")
    nullableStringAdapter.toJson(writer, value.takeOffMode)
    writer.endObject()
  }
}
