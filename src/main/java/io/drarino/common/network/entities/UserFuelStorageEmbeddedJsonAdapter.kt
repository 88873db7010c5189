/*
 * Converts UserFuelStorageEmbedded to and from a JSON object holding one "fuelStorageItems" array,
 * handing the array to the adapter Moshi supplies for List<UserFuelStorageItem>. fromJson uses a
 * one-bit mask to note whether the key appeared, then uses either the plain constructor or a
 * cached reflective one that applies the default. toJson always writes the key.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserFuelStorageEmbeddedJsonAdapter(
        moshi: Moshi
) : JsonAdapter<UserFuelStorageEmbedded>() {
  private val options: JsonReader.Options = JsonReader.Options.of("fuelStorageItems")

  private val storageItemsAdapter: JsonAdapter<List<UserFuelStorageItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, UserFuelStorageItem::class.java),
      emptySet(), "fuelStorageItems")

  /**
   * Filled the first time an object omits the key, and volatile so other threads can reuse the
   * lookup.
   */
  @Volatile
  private var constructorRef: Constructor<UserFuelStorageEmbedded>? = null

  /**
   * A capacity of 45 is the 21 prefix characters, 23 for the class name and one for the
   * parenthesis.
   */
  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("UserFuelStorageEmbedded").append(')') 
  }

  override fun fromJson(reader: JsonReader): UserFuelStorageEmbedded {
    var result0: List<UserFuelStorageItem>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            result0 = storageItemsAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffe.toInt()
          }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            // selectName does not consume an unmatched name, so it is skipped before its value,
            // which may be a whole nested structure.
            reader.skipValue()
          }
      }
    }
    reader.endObject()
    // With the key read the mask is 0xfffffffe. If the key is missing the mask stays -1 and the
    // default constructor supplies Collections.emptyList(), whereas an explicit JSON null is
    // passed through as null.
    return if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      UserFuelStorageEmbedded(
          fuelStorageItems = result0
      )
    } else {
      // Some fields were absent; the synthetic default constructor fills them from the mask
      @Suppress("UNCHECKED_CAST")
      val localConstructorRef = this.constructorRef ?:
          UserFuelStorageEmbedded::class.java.getDeclaredConstructor(List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      localConstructorRef.newInstance(
          result0,
          mask0,
          null
      )
    }
  }

  /**
   * A null list is still handed to the adapter, and the writer's serializeNulls setting decides
   * whether the name is emitted with a null value.
   */
  override fun toJson(writer: JsonWriter, value_: UserFuelStorageEmbedded?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("fuelStorageItems")
    storageItemsAdapter.toJson(writer, value_.fuelStorageItems)
    writer.endObject()
  }
}
