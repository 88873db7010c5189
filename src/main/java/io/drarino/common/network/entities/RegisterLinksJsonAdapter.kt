/*
 * Converts RegisterLinks to and from a JSON object with a single "register-user" member. The
 * nested value is delegated to the RegisterUser adapter obtained from Moshi.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused")
class RegisterLinksJsonAdapter(moshi: Moshi) : JsonAdapter<RegisterLinks>() {
  /**
   * Index 0 here corresponds to branch 0 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("register-user")

  private val registerUserAdapter: JsonAdapter<RegisterUser?> =
      moshi.adapter(RegisterUser::class.java, emptySet(), "user")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("RegisterLinks").append(')') }

  override fun fromJson(reader: JsonReader): RegisterLinks {
    var user: RegisterUser? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated key overwrites the earlier value. An absent key leaves user null.
        0 -> user = registerUserAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RegisterLinks(
        user = user
    )
  }

  override fun toJson(writer: JsonWriter, value: RegisterLinks?) {
    // A null value is rejected unless this adapter is wrapped with nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("register-user")
    registerUserAdapter.toJson(writer, value.user)
    writer.endObject()
  }
}
