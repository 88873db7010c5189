/*
 * Converts ShoppingOrderPutItem to and from a JSON object with productId, price and quantity keys,
 * using Moshi's adapters for each field type. fromJson reads keys in any order into nullable
 * locals and skips unknown keys. It builds the object only after the whole JSON object is
 * consumed, so a key repeated in the input keeps its last value. toJson always writes all three
 * keys in a fixed order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ShoppingOrderPutItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ShoppingOrderPutItem>() {
  /**
   * Key positions here are the indexes selectName returns, so the when branches in fromJson depend
   * on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("productId", "price", "quantity")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "productId")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "price")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "quantity")

  override fun toString(): String = "GeneratedJsonAdapter(ShoppingOrderPutItem)"

  /**
   * An explicit JSON null for any field fails at once with unexpectedNull, while an absent field
   * fails only after endObject with missingProperty.
   */
  override fun fromJson(reader: JsonReader): ShoppingOrderPutItem {
    var productId: String? = null
    var price: Double? = null
    var quantity: Int? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> productId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("productId",
            "productId", reader)
        1 -> price = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("price", "price",
            reader)
        2 -> quantity = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("quantity",
            "quantity", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ShoppingOrderPutItem(
        productId = productId ?: throw Util.missingProperty("productId", "productId", reader),
        price = price ?: throw Util.missingProperty("price", "price", reader),
        quantity = quantity ?: throw Util.missingProperty("quantity", "quantity", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ShoppingOrderPutItem?) {
    // A null item is rejected rather than written as JSON null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("productId")
    stringAdapter.toJson(writer, value.productId)
    writer.name("price")
    doubleAdapter.toJson(writer, value.price)
    writer.name("quantity")
    intAdapter.toJson(writer, value.quantity)
    writer.endObject()
  }
}
