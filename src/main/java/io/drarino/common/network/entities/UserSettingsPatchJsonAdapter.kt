/*
 * Converts UserSettingsPatch to and from a JSON object whose only recognized key is "locationId".
 * Reading skips other keys and fails on a null value as soon as it is read. It also fails after
 * the object closes if the key never appeared. Writing always emits the one key.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserSettingsPatchJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserSettingsPatch>() {
  private val options: JsonReader.Options = JsonReader.Options.of("locationId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "locationId")

  override fun toString(): String = "GeneratedJsonAdapter(UserSettingsPatch)"

  override fun fromJson(reader: JsonReader): UserSettingsPatch {
    // Stays null until the key is read, which is how a missing key is detected after the loop.
    var locationId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // If "locationId" appears twice, the later string replaces the earlier one.
          locationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locationId",
              "locationId", reader)
        }
      }
    }
    reader.endObject()
    return UserSettingsPatch(
        locationId = locationId ?: throw Util.missingProperty("locationId", "locationId", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UserSettingsPatch?) {
    // Writing null is refused; wrapping with nullSafe() lets null values be written.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("locationId")
    stringAdapter.toJson(writer, value_.locationId)
    writer.endObject()
  }
}
