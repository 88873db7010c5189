/*
 * Reads and writes FuelingInplacePaymentResult as a JSON object with two optional members,
 * errorCode and errorMessage. fromJson walks the object's names in any order and maps each to an
 * index through the options table. It fills local variables, then builds the result. A missing or
 * null member simply stays null, so {} yields a result with both fields null. toJson writes both
 * names every time and passes the values, null or not, to the nullable delegate adapters.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FuelingInplacePaymentResultJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FuelingInplacePaymentResult>() {
  /**
   * Position matters here: index 0 must stay errorCode and index 1 errorMessage to match the when
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("errorCode", "errorMessage")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "errorCode")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "errorMessage")

  override fun toString(): String = "GeneratedJsonAdapter(FuelingInplacePaymentResult)"

  override fun fromJson(reader: JsonReader): FuelingInplacePaymentResult {
    var errorCode: Int? = null
    var errorMessage: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> errorCode = this.nullableIntAdapter.fromJson(reader)
        1 -> errorMessage = this.nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FuelingInplacePaymentResult(
        errorCode = errorCode,
        errorMessage = errorMessage
    )
  }

  override fun toJson(writer: JsonWriter, value_: FuelingInplacePaymentResult?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("errorCode")
    this.nullableIntAdapter.toJson(writer, value_.errorCode)
    writer.name("errorMessage")
    this.nullableStringAdapter.toJson(writer, value_.errorMessage)
    writer.endObject()
  }
}
