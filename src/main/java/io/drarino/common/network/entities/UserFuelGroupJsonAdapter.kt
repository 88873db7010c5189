/*
 * Converts UserFuelGroup to and from a JSON object keyed "unit", "tag" and "priority". The two
 * string keys share one String adapter and priority uses an Int adapter. fromJson records in a bit
 * mask which keys appeared and uses it to choose a constructor, while toJson writes all three keys
 * in a fixed order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserFuelGroupJsonAdapter(
        moshi: Moshi
) : JsonAdapter<UserFuelGroup>() {
  /**
   * The order of these keys sets the indices selectName returns (0 unit, 1 tag, 2 priority), and
   * the when branches and mask bits rely on them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("unit", "tag", "priority")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "unit")

  private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "priority")

  /**
   * Filled the first time an object lacks a key, and volatile so other threads see it; if two
   * threads race, both just do the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<UserFuelGroup>? = null

  /**
   * A capacity of 35 is the 21-character prefix, plus 13 for the class name, plus the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("UserFuelGroup").append(')') 
  }

  override fun fromJson(reader: JsonReader): UserFuelGroup {
    var result0: String? = null
    var result1: String? = null
    var result2: Int? = null
    // Every bit starts set, and each key seen clears its own bit. A JSON null still clears the
    // bit, so null replaces the default, and a repeated key simply overwrites the earlier value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            result0 = stringAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffe.toInt()
          }
        1 -> {
            result1 = stringAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffd.toInt()
          }
        2 -> {
            result2 = intAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffb.toInt()
          }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
          }
      }
    }
    reader.endObject()
    // When all three keys are present the low three bits are clear. Example: if only "tag" arrives
    // the mask is 0xfffffffd, so unit and priority get their defaults.
    return if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      UserFuelGroup(
          unit = result0,
          tag = result1,
          priority = result2
      )
    } else {
      // Some fields were absent; the synthetic default constructor fills them from the mask
      @Suppress("UNCHECKED_CAST")
      val localConstructorRef = this.constructorRef ?:
          UserFuelGroup::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      localConstructorRef.newInstance(
          result0,
          result1,
          result2,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: UserFuelGroup?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("unit")
    stringAdapter.toJson(writer, value_.unit)
    writer.name("tag")
    stringAdapter.toJson(writer, value_.tag)
    writer.name("priority")
    intAdapter.toJson(writer, value_.priority)
    writer.endObject()
  }
}
