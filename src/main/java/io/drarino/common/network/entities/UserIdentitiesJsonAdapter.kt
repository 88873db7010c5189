/*
 * Reads and writes UserIdentities as a JSON object whose only known key is "_embedded", handing
 * that value to a nullable UserIdentitiesEmbedded adapter taken from Moshi. fromJson skips unknown
 * keys and records in mask0 whether "_embedded" appeared. If it did, the constructor is called
 * directly. Otherwise a default-argument constructor is looked up by reflection, cached in
 * constructorRef and given the mask. toJson always writes the key.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserIdentitiesJsonAdapter(moshi: Moshi) : JsonAdapter<UserIdentities>() {
  private val options: JsonReader.Options = JsonReader.Options.of("_embedded")

  private val nullableUserIdentitiesEmbeddedAdapter: JsonAdapter<UserIdentitiesEmbedded?> =
      moshi.adapter(UserIdentitiesEmbedded::class.java, emptySet(), "embedded")

  /**
   * Volatile so a constructor found on one thread is visible to others; concurrent first calls may
   * each look it up and store the same result.
   */
  @Volatile
  private var constructorRef: Constructor<UserIdentities>? = null

  override fun toString(): String = "GeneratedJsonAdapter(UserIdentities)"

  override fun fromJson(reader: JsonReader): UserIdentities {
    var embedded: UserIdentitiesEmbedded? = null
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
          // embedded
          embedded = nullableUserIdentitiesEmbeddedAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
      }
    }
    reader.endObject()
    // -2 means only bit 0 was cleared, so "_embedded" was read, even when its JSON value was null.
    if (mask0 == -2) {
      return UserIdentities(
          embedded = embedded
      )
    } else {
      val localConstructor: Constructor<UserIdentities> = this.constructorRef ?:
          UserIdentities::class.java.getDeclaredConstructor(UserIdentitiesEmbedded::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
          it }
      return localConstructor.newInstance(
          embedded,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: UserIdentities?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("_embedded")
    nullableUserIdentitiesEmbeddedAdapter.toJson(writer, value_.embedded)
    writer.endObject()
  }
}
