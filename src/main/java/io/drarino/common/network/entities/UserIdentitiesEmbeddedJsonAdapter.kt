/*
 * Reads and writes UserIdentitiesEmbedded as a JSON object with one key, "identities", whose array
 * is parsed element by element by the adapter Moshi supplies for UserIdentitiesItem. fromJson
 * records in a bit mask whether the key appeared, and the mask picks between the plain constructor
 * and the defaults-aware one.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserIdentitiesEmbeddedJsonAdapter(moshi: Moshi) : JsonAdapter<UserIdentitiesEmbedded>() {
  private val options: JsonReader.Options = JsonReader.Options.of("identities")

  private val nullableListOfUserIdentitiesItemAdapter:
      JsonAdapter<List<UserIdentitiesItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, UserIdentitiesItem::class.java),
      emptySet(), "identities")

  /**
   * Cached after the first reflective lookup; volatile makes the stored reference visible to other
   * threads.
   */
  @Volatile
  private var constructorRef: Constructor<UserIdentitiesEmbedded>? = null

  override fun toString(): String = "GeneratedJsonAdapter(UserIdentitiesEmbedded)"

  override fun fromJson(reader: JsonReader): UserIdentitiesEmbedded {
    var identities: List<UserIdentitiesItem>? = null
    // Bit 0 is cleared once "identities" has been read; otherwise the default value is used.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // Unlike a missing key, an explicit JSON null is kept: {"identities":null} yields null,
          // while {} yields the default empty list.
          identities = nullableListOfUserIdentitiesItemAdapter.fromJson(reader)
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
    // -2 means the key was read; otherwise -1 is passed on, so bit 0 tells the constructor to
    // apply listOf().
    if (mask0 == -2) {
      return UserIdentitiesEmbedded(
          identities = identities
      )
    } else {
      // Defaults-aware synthetic constructor fills in the missing properties.
      val localConstructor: Constructor<UserIdentitiesEmbedded> = this.constructorRef
          ?: UserIdentitiesEmbedded::class.java.getDeclaredConstructor(List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          identities,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: UserIdentitiesEmbedded?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("identities")
    nullableListOfUserIdentitiesItemAdapter.toJson(writer, value_.identities)
    writer.endObject()
  }
}
