/*
 * Converts UserOrderPlanItem to and from a JSON object with Moshi, using delegate adapters that
 * are resolved once in the constructor and shared by fromJson and toJson. fromJson accepts keys in
 * any order and collects them into nullable locals. It builds the item only after the object
 * closes, so a missing or null field throws instead of yielding a partial object.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UserOrderPlanItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserOrderPlanItem>() {
  /**
   * selectName returns a key's index in this list, from 0 for currency through 6 for filteredSkus,
   * or -1 for any other key, so reordering this list requires renumbering the when branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("currency",
      "productId", "productVersion", "quantity", "totalItemPrice", "skus", "filteredSkus")

  /**
   * This adapter is shared by currency and productId, just as doubleAdapter is shared by quantity
   * and totalItemPrice.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "currency")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "productVersion")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "quantity")

  /**
   * Types.newParameterizedType supplies the List element type, which a plain class literal cannot
   * carry.
   */
  private val listOfUserProductSKUAdapter: JsonAdapter<List<UserProductSKU>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, UserProductSKU::class.java),
      emptySet(), "skus")

  private val listOfUserProductSKUFilteredAdapter: JsonAdapter<List<UserProductSKUFiltered>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      UserProductSKUFiltered::class.java), emptySet(), "filteredSkus")

  override fun toString(): String = "GeneratedJsonAdapter(UserOrderPlanItem)"

  override fun fromJson(reader: JsonReader): UserOrderPlanItem {
    // A null local means the key has not been seen yet; if a key repeats, the later value wins.
    var currency1: String? = null
    var productId1: String? = null
    var productVersion1: Long? = null
    var quantity1: Double? = null
    var totalItemPrice1: Double? = null
    var skus1: List<UserProductSKU>? = null
    var filteredSkus1: List<UserProductSKUFiltered>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for a known key throws at once through Util.unexpectedNull.
        0 -> currency1 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currency",
            "currency", reader)
        1 -> productId1 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("productId",
            "productId", reader)
        2 -> productVersion1 = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "productVersion", "productVersion", reader)
        3 -> quantity1 = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("quantity",
            "quantity", reader)
        4 -> totalItemPrice1 = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "totalItemPrice", "totalItemPrice", reader)
        5 -> skus1 = listOfUserProductSKUAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("skus", "skus", reader)
        6 -> filteredSkus1 = listOfUserProductSKUFilteredAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("filteredSkus", "filteredSkus", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, including nested objects and arrays, so the reader
          // is left on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Fields are checked in constructor order, so an object holding only currency and productId
    // fails on productVersion.
    return UserOrderPlanItem(
        currency = currency1 ?: throw Util.missingProperty("currency", "currency", reader),
        productId = productId1 ?: throw Util.missingProperty("productId", "productId", reader),
        productVersion = productVersion1 ?: throw Util.missingProperty("productVersion",
            "productVersion", reader),
        quantity = quantity1 ?: throw Util.missingProperty("quantity", "quantity", reader),
        totalItemPrice = totalItemPrice1 ?: throw Util.missingProperty("totalItemPrice",
            "totalItemPrice", reader),
        skus = skus1 ?: throw Util.missingProperty("skus", "skus", reader),
        filteredSkus = filteredSkus1 ?: throw Util.missingProperty("filteredSkus", "filteredSkus",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UserOrderPlanItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are always written in this fixed order, whatever order they were read in.
    writer.beginObject()
    writer.name("currency")
    stringAdapter.toJson(writer, value_.currency)
    writer.name("productId")
    stringAdapter.toJson(writer, value_.productId)
    writer.name("productVersion")
    longAdapter.toJson(writer, value_.productVersion)
    writer.name("quantity")
    doubleAdapter.toJson(writer, value_.quantity)
    writer.name("totalItemPrice")
    doubleAdapter.toJson(writer, value_.totalItemPrice)
    writer.name("skus")
    listOfUserProductSKUAdapter.toJson(writer, value_.skus)
    writer.name("filteredSkus")
    listOfUserProductSKUFilteredAdapter.toJson(writer, value_.filteredSkus)
    writer.endObject()
  }
}
