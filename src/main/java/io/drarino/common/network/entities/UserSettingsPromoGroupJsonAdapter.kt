/*
 * Converts UserSettingsPromoGroup to and from JSON objects with Moshi. fromJson collects the four
 * keys into local nullable variables and skips unknown keys. It then builds the object, and fails
 * when a required key is missing or null. toJson writes all four keys in order through the same
 * non-null and nullable adapters.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserSettingsPromoGroupJsonAdapter(moshi: Moshi) : JsonAdapter<UserSettingsPromoGroup>() {
  /**
   * The indexes here match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "titleKey", "priority",
      "unit")

  /**
   * Shared by id and titleKey; fromJson turns a null result from it into an error.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "priority")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "unit")

  override fun toString(): String = "GeneratedJsonAdapter(UserSettingsPromoGroup)"

  override fun fromJson(reader: JsonReader): UserSettingsPromoGroup {
    // The locals start null so an absent key can be detected after the loop; a repeated key
    // overwrites the earlier value.
    var id: String? = null
    var titleKey: String? = null
    var priority: Int? = null
    var unit: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null for a required key fails here at once, naming the key and the
          // reader's path.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          titleKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("titleKey",
              "titleKey", reader)
        }
        2 -> {
          priority = nullableIntAdapter.fromJson(reader)
        }
        3 -> {
          unit = nullableStringAdapter.fromJson(reader)
        }
      }
    }
    reader.endObject()
    // A required key that never appeared fails here through missingProperty, while priority and
    // unit simply stay null.
    return UserSettingsPromoGroup(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        titleKey = titleKey ?: throw Util.missingProperty("titleKey", "titleKey", reader),
        priority = priority,
        unit = unit
    )
  }

  override fun toJson(writer: JsonWriter, value: UserSettingsPromoGroup?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("titleKey")
    stringAdapter.toJson(writer, value.titleKey)
    writer.name("priority")
    nullableIntAdapter.toJson(writer, value.priority)
    writer.name("unit")
    nullableStringAdapter.toJson(writer, value.unit)
    writer.endObject()
  }
}
