/*
 * Reads and writes ConfirmationCodesBody as a JSON object with the keys identity, template and
 * timestamp. fromJson walks the object once, matches each key against a prebuilt options table and
 * keeps each value in a local nullable. It builds the data class only after endObject, so every
 * key must have appeared. toJson writes the three keys in a fixed order through the same adapters
 * the constructor takes from the given Moshi.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ```kotlin
 * // A [JsonAdapter] for [io.drarino.common.network.entities.ConfirmationCodesBody] with standard Java
 * // types.
 * public class ConfirmationCodesBodyJsonAdapter : JsonAdapter<ConfirmationCodesBody>() {
 *   public override fun fromJson(reader: JsonReader): ConfirmationCodesBody
 *
 *   public override fun toJson(writer: JsonWriter, value_: ConfirmationCodesBody?): Unit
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
public class ConfirmationCodesBodyJsonAdapter(moshi: Moshi) : JsonAdapter<ConfirmationCodesBody>() {
  /**
   * The key order here fixes the indexes selectName returns in fromJson: 0 identity, 1 template, 2
   * timestamp.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("identity", "template",
      "timestamp")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "identity")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "timestamp")

  /**
   * Capacity 43 is the exact length: 21 for the prefix, 21 for the class name and 1 for the
   * parenthesis.
   */
  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ConfirmationCodesBody").append(')') }

  public override fun fromJson(reader: JsonReader): ConfirmationCodesBody {
    var identity: String? = null
    var template: String? = null
    var timestamp: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> identity = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("identity",
            "identity", reader)

        1 -> template = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("template",
            "template", reader)

        // A repeated key overwrites the earlier value, while an explicit null throws a
        // JsonDataException instead of being kept.
        2 -> timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
            "timestamp", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key never seen leaves its local null, so missingProperty throws for it; for example, an
    // object with only identity and template fails on timestamp.
    return ConfirmationCodesBody(
        identity = identity ?: throw Util.missingProperty("identity", "identity", reader),
        template = template ?: throw Util.missingProperty("template", "template", reader),
        timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ConfirmationCodesBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("identity")
    stringAdapter.toJson(writer, value_.identity)
    writer.name("template")
    stringAdapter.toJson(writer, value_.template)
    writer.name("timestamp")
    longAdapter.toJson(writer, value_.timestamp)
    writer.endObject()
  }
}
