/*
 * Converts UserIdentitiesPatch to and from a JSON object with optional "email" and "playerId"
 * string keys, both handled by one nullable String adapter. fromJson clears one bit of mask0 for
 * each key it reads. With both keys present it calls the constructor directly. Otherwise it calls
 * a reflected default-argument constructor, cached in constructorRef, and passes the mask so
 * unread fields take their defaults.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserIdentitiesPatchJsonAdapter(moshi: Moshi) : JsonAdapter<UserIdentitiesPatch>() {
  /**
   * The order fixes the indices selectName returns: 0 for email, 1 for playerId, and -1 for any
   * other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("email", "playerId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "email")

  @Volatile
  private var constructorRef: Constructor<UserIdentitiesPatch>? = null

  override fun toString(): String = "GeneratedJsonAdapter(UserIdentitiesPatch)"

  override fun fromJson(reader: JsonReader): UserIdentitiesPatch {
    var email: String? = null
    var playerId: String? = null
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
          // email
          email = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          // playerId
          playerId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
      }
    }
    reader.endObject()
    // -4 has bits 0 and 1 cleared. For example, reading only email leaves -2, so the reflective
    // path runs with bit 1 still set and playerId gets its default.
    if (mask0 == -4) {
      return UserIdentitiesPatch(
          email = email,
          playerId = playerId
      )
    } else {
      val localConstructor: Constructor<UserIdentitiesPatch> = this.constructorRef ?:
          UserIdentitiesPatch::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          email,
          playerId,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: UserIdentitiesPatch?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Both keys are passed to the writer even when a field is null.
    writer.beginObject()
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("playerId")
    nullableStringAdapter.toJson(writer, value_.playerId)
    writer.endObject()
  }
}
