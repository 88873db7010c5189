/*
 * Reads and writes UserIdentitiesItemExtra as a JSON object with one key, "panMask". With no
 * default values declared, the adapter needs no bit mask: an absent key and a JSON null both leave
 * panMask null.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UserIdentitiesItemExtraJsonAdapter(moshi: Moshi) :
    JsonAdapter<UserIdentitiesItemExtra>() {
  private val options: JsonReader.Options = JsonReader.Options.of("panMask")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "panMask")

  override fun toString(): String = "GeneratedJsonAdapter(UserIdentitiesItemExtra)"

  override fun fromJson(reader: JsonReader): UserIdentitiesItemExtra {
    var panMask: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated "panMask" key overwrites the earlier value.
        0 -> panMask = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown names and their whole values, nested objects included, are skipped so extra
          // fields do not fail the parse.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return UserIdentitiesItemExtra(
        panMask = panMask
    )
  }

  override fun toJson(writer: JsonWriter, value_: UserIdentitiesItemExtra?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("panMask")
    nullableStringAdapter.toJson(writer, value_.panMask)
    writer.endObject()
  }
}
