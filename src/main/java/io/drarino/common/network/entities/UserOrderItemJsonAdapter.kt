/*
 * Converts UserOrderItem to and from JSON with Moshi. fromJson collects values by key, in any
 * order, into nullable locals and builds the item only after the object closes, so a missing
 * required key is found at the end. toJson writes the five properties in a fixed order through
 * adapters looked up once at construction.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** Generated JSON adapter for [UserOrderItem] */
public class UserOrderItemJsonAdapter(moshi: Moshi) : JsonAdapter<UserOrderItem>() {
  /**
   * Index order must match the when branches in fromJson, where productId is 0 and currency is 4.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("productId", "productVersion",
      "quantity", "totalItemPrice", "currency")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "productId")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "productVersion")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "quantity")

  /**
   * Uses the boxed Double type so a JSON null is kept as null rather than treated as an error.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "totalItemPrice")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("UserOrderItem").append(')')
  }

  override fun fromJson(reader: JsonReader): UserOrderItem {
    var productId: String? = null
    var productVersion: Long? = null
    var quantity: Double? = null
    var totalItemPrice: Double? = null
    var currency: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // Yields the key's index in options, or -1 if the key is not listed.
      when (reader.selectName(options)) {
        // A required key that is present but null fails here at once, naming the JSON key, instead
        // of waiting for the missing-property check below.
        0 -> productId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("productId",
            "productId", reader)
        1 -> productVersion = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "productVersion", "productVersion", reader)
        2 -> quantity = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("quantity",
            "quantity", reader)
        // The only optional field: null or absent both leave it null.
        3 -> totalItemPrice = nullableDoubleAdapter.fromJson(reader)
        4 -> currency = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currency",
            "currency", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Nulls here mean the key never appeared; for example {"productId":"a"} fails on
    // productVersion first.
    return UserOrderItem(
        productId = productId ?: throw Util.missingProperty("productId", "productId", reader),
        productVersion = productVersion ?: throw Util.missingProperty("productVersion",
        "productVersion", reader),
        quantity = quantity ?: throw Util.missingProperty("quantity", "quantity", reader),
        totalItemPrice = totalItemPrice,
        currency = currency ?: throw Util.missingProperty("currency", "currency", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UserOrderItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("productId")
    stringAdapter.toJson(writer, value_.productId)
    writer.name("productVersion")
    longAdapter.toJson(writer, value_.productVersion)
    writer.name("quantity")
    doubleAdapter.toJson(writer, value_.quantity)
    writer.name("totalItemPrice")
    nullableDoubleAdapter.toJson(writer, value_.totalItemPrice)
    writer.name("currency")
    stringAdapter.toJson(writer, value_.currency)
    writer.endObject()
  }
}
