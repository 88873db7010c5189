/*
 * Converts UserFuelGroups to and from a JSON object holding one "fuelGroups" array, handing the
 * array to the adapter Moshi supplies for List<UserFuelGroup>. fromJson uses a one-bit mask to
 * note whether the key appeared, then picks either the plain constructor or the cached reflective
 * one. toJson always writes the key.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserFuelGroupsJsonAdapter(
        moshi: Moshi
) : JsonAdapter<UserFuelGroups>() {
  private val options: JsonReader.Options = JsonReader.Options.of("fuelGroups")

  private val fuelGroupsAdapter: JsonAdapter<List<UserFuelGroup>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, UserFuelGroup::class.java),
      emptySet(), "fuelGroups")

  /**
   * Cached the first time an object lacks the key, and volatile so the cached value is visible
   * across threads.
   */
  @Volatile
  private var constructorRef: Constructor<UserFuelGroups>? = null

  /**
   * A capacity of 36 is the 21 prefix characters, 14 for the class name and one for the
   * parenthesis.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("UserFuelGroups").append(')') 
  }

  override fun fromJson(reader: JsonReader): UserFuelGroups {
    var result0: List<UserFuelGroup>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            result0 = fuelGroupsAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffe.toInt()
          }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            // skipName has to run first because selectName leaves an unmatched name unread, and
            // skipValue then discards the whole value, even a nested one.
            reader.skipValue()
          }
      }
    }
    reader.endObject()
    // With the key present the mask is 0xfffffffe. With it absent the mask stays -1 and the
    // default constructor uses listOf(), so a missing key gives an empty list while "fuelGroups":
    // null gives null.
    return if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      UserFuelGroups(
          fuelGroups = result0
      )
    } else {
      // Some fields were absent; the synthetic default constructor fills them from the mask
      @Suppress("UNCHECKED_CAST")
      val localConstructorRef = this.constructorRef ?:
          UserFuelGroups::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructorRef.newInstance(
          result0,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: UserFuelGroups?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("fuelGroups")
    fuelGroupsAdapter.toJson(writer, value_.fuelGroups)
    writer.endObject()
  }
}
