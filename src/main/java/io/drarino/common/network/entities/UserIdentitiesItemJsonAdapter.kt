/*
 * Reads and writes UserIdentitiesItem as a JSON object with keys identityType, identityValue and
 * extra. Keys may arrive in any order, and each is dispatched by its index in options; the two
 * string fields share one nullable string adapter, while extra goes to the adapter Moshi supplies
 * for UserIdentitiesItemExtra. Output always uses the fixed order identityType, identityValue,
 * extra.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UserIdentitiesItemJsonAdapter(moshi: Moshi) : JsonAdapter<UserIdentitiesItem>() {
  /**
   * Index order here must match the branches 0, 1 and 2 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("identityType", "identityValue",
      "extra")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "identityType")

  private val nullableUserIdentitiesItemExtraAdapter:
      JsonAdapter<UserIdentitiesItemExtra?> = moshi.adapter(UserIdentitiesItemExtra::class.java,
      emptySet(), "extra")

  override fun toString(): String = "GeneratedJsonAdapter(UserIdentitiesItem)"

  /**
   * Any key missing from the input leaves its field null, since the constructor has no defaults to
   * fill in.
   */
  override fun fromJson(reader: JsonReader): UserIdentitiesItem {
    var identityType: String? = null
    var identityValue: String? = null
    var extra: UserIdentitiesItemExtra? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> identityType = nullableStringAdapter.fromJson(reader)
        1 -> identityValue = nullableStringAdapter.fromJson(reader)
        2 -> extra = nullableUserIdentitiesItemExtraAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return UserIdentitiesItem(
        identityType = identityType,   
        identityValue = identityValue,   
        extra = extra   
    )
  }

  override fun toJson(writer: JsonWriter, value_: UserIdentitiesItem?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("identityType")
    nullableStringAdapter.toJson(writer, value_.identityType)
    writer.name("identityValue")
    nullableStringAdapter.toJson(writer, value_.identityValue)
    writer.name("extra")
    nullableUserIdentitiesItemExtraAdapter.toJson(writer, value_.extra)
    writer.endObject()
  }
}
