/*
 * Reads and writes RegisterUser as a JSON object with one "href" string, and skips unknown
 * members.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused")
class RegisterUserJsonAdapter(moshi: Moshi) : JsonAdapter<RegisterUser>() {
  private val options: JsonReader.Options = JsonReader.Options.of("href")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "href")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("RegisterUser").append(')') }

  override fun fromJson(reader: JsonReader): RegisterUser {
    var href: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A missing or null href both give null, and a later duplicate key replaces an earlier
        // one.
        0 -> href = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RegisterUser(
        href = href
    )
  }

  override fun toJson(writer: JsonWriter, value: RegisterUser?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("href")
    // Passes a null href to the String adapter, which decides how a null is written.
    stringAdapter.toJson(writer, value.href)
    writer.endObject()
  }
}
