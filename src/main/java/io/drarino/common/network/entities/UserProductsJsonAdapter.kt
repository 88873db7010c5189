/*
 * Moshi adapter that maps UserProducts to and from a JSON object whose only read key is _embedded
 * and passes its content to the UserProductsEmbedded adapter. Unknown keys are skipped. There is
 * no default, so a missing _embedded throws missingProperty and an explicit null throws
 * unexpectedNull.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class UserProductsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserProducts>() {
  private val options: JsonReader.Options = JsonReader.Options.of("_embedded")

  private val userProductsEmbeddedAdapter: JsonAdapter<UserProductsEmbedded> =
      moshi.adapter(UserProductsEmbedded::class.java, emptySet(), "embedded")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("UserProducts").append(')') }

  override fun fromJson(reader: JsonReader): UserProducts {
    var embedded: UserProductsEmbedded? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> embedded = this.userProductsEmbeddedAdapter.fromJson(reader) ?: throw Util.unexpectedNull("embedded",
            "_embedded", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // embedded is still null here only when _embedded never appeared, because a null value already
    // threw inside the loop.
    return UserProducts(
        embedded = embedded ?: throw Util.missingProperty("embedded", "_embedded", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UserProducts?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // The JSON name _embedded is written, not the Kotlin property name.
    writer.name("_embedded")
    this.userProductsEmbeddedAdapter.toJson(writer, value_.embedded)
    writer.endObject()
  }
}
