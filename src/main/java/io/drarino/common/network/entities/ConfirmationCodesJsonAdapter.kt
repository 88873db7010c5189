/*
 * Converts ConfirmationCodes to and from a JSON object with one key, encryptedBody. fromJson scans
 * the object, skips every other key, keeps the last string seen and builds the value after
 * endObject. toJson writes the single pair back.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ```kotlin
 * // A [JsonAdapter] for [io.drarino.common.network.entities.ConfirmationCodes] with standard Java
 * // types.
 * public class ConfirmationCodesJsonAdapter : JsonAdapter<ConfirmationCodes>() {
 *   public override fun fromJson(reader: JsonReader): ConfirmationCodes
 *
 *   public override fun toJson(writer: JsonWriter, value_: ConfirmationCodes?): Unit
 * }
 * ```
 */
@Suppress(
  names = arrayOf(
    "DEPRECATION",
    "DEPRECATION_ERROR",
    "unused"
  )
)
public class ConfirmationCodesJsonAdapter(moshi: Moshi) : JsonAdapter<ConfirmationCodes>() {
  private val options: JsonReader.Options = JsonReader.Options.of("encryptedBody")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "encryptedBody")

  /**
   * 39 characters: 21 for the prefix, 17 for the class name and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ConfirmationCodes").append(')') }

  public override fun fromJson(reader: JsonReader): ConfirmationCodes {
    var encryptedBody: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Index 0 is the only match a one-entry options table can give, and a null string here
        // throws rather than reaching the non-null property.
        0 -> encryptedBody = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "encryptedBody", "encryptedBody", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value too consumes a whole nested object or array, which leaves the
          // reader on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ConfirmationCodes(
        encryptedBody = encryptedBody ?: throw Util.missingProperty("encryptedBody",
            "encryptedBody", reader)
    )
  }

  /**
   * Throws on null instead of writing a JSON null; callers that need nulls wrap this adapter with
   * nullSafe.
   */
  public override fun toJson(writer: JsonWriter, value_: ConfirmationCodes?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("encryptedBody")
    stringAdapter.toJson(writer, value_.encryptedBody)
    writer.endObject()
  }
}
