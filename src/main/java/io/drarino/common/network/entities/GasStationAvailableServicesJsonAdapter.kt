/*
 * Reads and writes a GasStationAvailableServices JSON object whose only known key is "coffee",
 * delegating its value to the nullable EmptyResponse adapter. While parsing, fromJson tracks in a
 * bitmask whether "coffee" appeared. If it did, the constructor is called directly. Otherwise the
 * cached synthetic defaults constructor is used so the class's own default applies. toJson always
 * emits the "coffee" key, even when its value is null.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import io.drarino.common.network.api.EmptyResponse
import java.lang.reflect.Constructor

class GasStationAvailableServicesJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GasStationAvailableServices>() {
  private val options: JsonReader.Options = JsonReader.Options.of("coffee")

  private val nullableEmptyResponseAdapter: JsonAdapter<EmptyResponse?> =
      moshi.adapter(EmptyResponse::class.java, emptySet(), "coffee")

  /**
   * Filled on first reflective lookup and then reused; volatile so other threads see it, and a
   * race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<GasStationAvailableServices>? = null

  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("GasStationAvailableServices").append(')')
  }

  @Suppress("UNCHECKED_CAST")
  override fun fromJson(reader: JsonReader): GasStationAvailableServices {
    var coffee: EmptyResponse? = null
    // Every bit set means every defaulted parameter is still missing.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          coffee = nullableEmptyResponseAdapter.fromJson(reader)
          // Clears bit 0, turning -1 into 0xfffffffe, the value checked after endObject.
          mask0 = mask0 and (0xffffffff.toInt() xor 0x00000001)
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return GasStationAvailableServices(
          coffee = coffee
)
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<GasStationAvailableServices> = this.constructorRef ?:
          GasStationAvailableServices::class.java.getDeclaredConstructor(EmptyResponse::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // Bit 0 still set tells the defaults constructor to use coffee's default; the trailing null
      // fills the marker parameter.
      return localConstructor.newInstance(
          coffee,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: GasStationAvailableServices?) {
    // A null top-level value is rejected.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("coffee")
    nullableEmptyResponseAdapter.toJson(writer, value_.coffee)
    writer.endObject()
  }
}
