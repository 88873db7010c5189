/*
 * Reads and writes UserFuelTypes as a JSON object with one key, "map", whose value is an object of
 * string lists parsed by a nested Moshi adapter. fromJson tracks in a bit mask whether "map"
 * appeared, and that mask picks which constructor builds the result.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserFuelTypesJsonAdapter(moshi: Moshi) : JsonAdapter<UserFuelTypes>() {
  private val options: JsonReader.Options = JsonReader.Options.of("map")

  private val mapOfStringListOfStringAdapter: JsonAdapter<Map<String, List<String>>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Types.newParameterizedType(List::class.java, String::class.java)), emptySet(), "map")

  /**
   * Cached after the first reflective lookup so later parses skip getDeclaredConstructor; volatile
   * makes the stored reference visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<UserFuelTypes>? = null

  override fun toString(): String = "GeneratedJsonAdapter(UserFuelTypes)"

  override fun fromJson(reader: JsonReader): UserFuelTypes {
    var map: Map<String, List<String>>? = null
    // Bit 0 is cleared once "map" has been read; otherwise the default value is used.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null here throws rather than being stored, and a repeated "map" key keeps the
          // last value read.
          map = mapOfStringListOfStringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("map", "map", reader)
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
    // Reading "map" turns -1 into -2; if the key was absent, -1 goes to the defaults constructor,
    // whose set bit 0 makes it use the declared default for map.
    if (mask0 == -2) {
      return UserFuelTypes(
          map = map!!
      )
    } else {
      // Defaults-aware synthetic constructor fills in the missing properties.
      val localConstructor: Constructor<UserFuelTypes> = this.constructorRef
          ?: UserFuelTypes::class.java.getDeclaredConstructor(Map::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          map,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: UserFuelTypes?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("map")
    mapOfStringListOfStringAdapter.toJson(writer, value_.map)
    writer.endObject()
  }
}
