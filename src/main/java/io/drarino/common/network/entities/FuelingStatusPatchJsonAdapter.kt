/*
 * Reads and writes FuelingStatusPatch as a JSON object with the string fields status and brand.
 * Reading collects both values into locals and builds the patch once the object closes. Writing
 * always emits status, then brand.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FuelingStatusPatchJsonAdapter(moshi: Moshi) : JsonAdapter<FuelingStatusPatch>() {
  private val options: JsonReader.Options = JsonReader.Options.of("status", "brand")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "status")

  override fun toString(): String = "GeneratedJsonAdapter(FuelingStatusPatch)"

  override fun fromJson(reader: JsonReader): FuelingStatusPatch {
    var localStatus: String? = null
    var localBrand: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are dropped together with their values.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit null is rejected at once; a later duplicate key replaces the earlier
          // value.
          localStatus = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("status", "status", reader)
        }
        1 -> {
          localBrand = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("brand", "brand", reader)
        }
      }
    }
    reader.endObject()
    // Neither property has a default, so a key absent from the object raises missingProperty
    // instead of falling back to a value.
    return FuelingStatusPatch(
        status = localStatus ?: throw Util.missingProperty("status", "status", reader),
        brand = localBrand ?: throw Util.missingProperty("brand", "brand", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: FuelingStatusPatch?) {
    // Null values are refused; wrapping the adapter with nullSafe lets them through.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.name("brand")
    stringAdapter.toJson(writer, value_.brand)
    writer.endObject()
  }
}
