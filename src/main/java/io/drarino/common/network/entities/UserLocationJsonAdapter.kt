/*
 * Maps UserLocation to and from a JSON object with optional numeric "latitude" and "longitude"
 * keys and skips any other key. fromJson clears bit 0 or bit 1 of mask0 when the matching key is
 * read. If both were read it builds the object directly. Otherwise it reflects on the
 * default-argument constructor once, keeps it in constructorRef and passes the mask so the class
 * fills in the missing values.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserLocationJsonAdapter(moshi: Moshi) : JsonAdapter<UserLocation>() {
  private val options: JsonReader.Options = JsonReader.Options.of("latitude", "longitude")

  /**
   * A boxed Double type lets the adapter return and accept null.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "latitude")

  @Volatile
  private var constructorRef: Constructor<UserLocation>? = null

  override fun toString(): String = "GeneratedJsonAdapter(UserLocation)"

  override fun fromJson(reader: JsonReader): UserLocation {
    var latitude: Double? = null
    var longitude: Double? = null
    // Starts as all ones; each set bit marks a parameter that still needs its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // latitude
          latitude = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          // longitude
          longitude = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
      }
    }
    reader.endObject()
    // For example, reading only longitude gives -1 and ~2 = -3, not -4, so latitude is defaulted
    // through the reflective constructor.
    if (mask0 == -4) {
      return UserLocation(
          latitude = latitude,
          longitude = longitude
      )
    } else {
      val localConstructor: Constructor<UserLocation> = this.constructorRef ?:
          UserLocation::class.java.getDeclaredConstructor(Double::class.javaObjectType,
          Double::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      return localConstructor.newInstance(
          latitude,
          longitude,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: UserLocation?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("latitude")
    nullableDoubleAdapter.toJson(writer, value_.latitude)
    writer.name("longitude")
    nullableDoubleAdapter.toJson(writer, value_.longitude)
    writer.endObject()
  }
}
