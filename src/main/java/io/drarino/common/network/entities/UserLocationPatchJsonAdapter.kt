/*
 * Converts UserLocationPatch to and from a JSON object with one required "locationId" string and
 * ignores other keys. Because the field has no default, no mask or reflective constructor is
 * needed. A missing or null value fails with a JsonDataException instead.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserLocationPatchJsonAdapter(moshi: Moshi) : JsonAdapter<UserLocationPatch>() {
  private val options: JsonReader.Options = JsonReader.Options.of("locationId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "locationId")

  override fun toString(): String = "GeneratedJsonAdapter(UserLocationPatch)"

  override fun fromJson(reader: JsonReader): UserLocationPatch {
    var locationId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null here throws at once; if the key repeats, the last value read wins.
        0 -> {
          // locationId
          locationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locationId",
              "locationId", reader)
        }
      }
    }
    reader.endObject()
    // This runs only after the whole object is read, so an absent key is reported as a missing
    // property.
    return UserLocationPatch(
        locationId = locationId ?: throw Util.missingProperty("locationId", "locationId", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UserLocationPatch?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("locationId")
    stringAdapter.toJson(writer, value_.locationId)
    writer.endObject()
  }
}
