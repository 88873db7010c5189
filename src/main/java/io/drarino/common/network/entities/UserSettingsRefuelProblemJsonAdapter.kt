/*
 * Moshi adapter that converts UserSettingsRefuelProblem to and from a JSON object with three
 * required string fields. fromJson matches each key against the options table and stores its value
 * in a local nullable variable. It skips unknown keys, then builds the object only if all three
 * were seen. toJson writes the same three keys in fixed order, and one shared string adapter
 * handles every field.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserSettingsRefuelProblemJsonAdapter(moshi: Moshi) : JsonAdapter<UserSettingsRefuelProblem>() {
  /**
   * The index of each name here is the branch number in fromJson's when, so the order must stay
   * id, titleKey, imageUrl.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "titleKey", "imageUrl")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  override fun toString(): String = "GeneratedJsonAdapter(UserSettingsRefuelProblem)"

  override fun fromJson(reader: JsonReader): UserSettingsRefuelProblem {
    var id: String? = null
    var titleKey: String? = null
    var imageUrl: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null fails here with unexpectedNull. A key that never appears is caught
        // later, at construction.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> titleKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("titleKey",
            "titleKey", reader)
        2 -> imageUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageUrl",
            "imageUrl", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any local still null means its key was absent, so missingProperty is thrown; with duplicate
    // keys the last value wins.
    return UserSettingsRefuelProblem(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        titleKey = titleKey ?: throw Util.missingProperty("titleKey", "titleKey", reader),
        imageUrl = imageUrl ?: throw Util.missingProperty("imageUrl", "imageUrl", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UserSettingsRefuelProblem?) {
    // This adapter rejects null values and leaves them to a nullSafe wrapper.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("titleKey")
    stringAdapter.toJson(writer, value_.titleKey)
    writer.name("imageUrl")
    stringAdapter.toJson(writer, value_.imageUrl)
    writer.endObject()
  }
}
