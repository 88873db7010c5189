/*
 * Converts UserOrderPlan to and from a JSON object with Moshi, nesting the item through a delegate
 * adapter resolved from the same Moshi instance. fromJson collects currency, item, totalAmount and
 * voucherId in any order and builds the plan only when all four are present and non-null. toJson
 * writes them back in that fixed order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserOrderPlanJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserOrderPlan>() {
  private val options: JsonReader.Options = JsonReader.Options.of("currency", "item",
      "totalAmount", "voucherId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "currency")

  /**
   * The nested item is parsed and written by this delegate, so its own required-field errors
   * surface while the enclosing plan is being read.
   */
  private val userOrderPlanItemAdapter: JsonAdapter<UserOrderPlanItem> =
      moshi.adapter(UserOrderPlanItem::class.java, emptySet(), "item")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "totalAmount")

  override fun toString(): String = "GeneratedJsonAdapter(UserOrderPlan)"

  override fun fromJson(reader: JsonReader): UserOrderPlan {
    var currency1: String? = null
    var item1: UserOrderPlanItem? = null
    var totalAmount1: Double? = null
    var voucherId1: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> currency1 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currency",
            "currency", reader)
        1 -> item1 = userOrderPlanItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("item",
            "item", reader)
        2 -> totalAmount1 = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "totalAmount", "totalAmount", reader)
        // voucherId shares the string adapter with currency; like every field here, an explicit
        // null throws.
        3 -> voucherId1 = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("voucherId", "voucherId", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing properties are checked in constructor order, so a plan lacking both item and
    // voucherId reports item first.
    return UserOrderPlan(
        currency = currency1 ?: throw Util.missingProperty("currency", "currency", reader),
        item = item1 ?: throw Util.missingProperty("item", "item", reader),
        totalAmount = totalAmount1 ?: throw Util.missingProperty("totalAmount", "totalAmount",
            reader),
        voucherId = voucherId1 ?: throw Util.missingProperty("voucherId", "voucherId", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UserOrderPlan?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("currency")
    stringAdapter.toJson(writer, value_.currency)
    writer.name("item")
    userOrderPlanItemAdapter.toJson(writer, value_.item)
    writer.name("totalAmount")
    doubleAdapter.toJson(writer, value_.totalAmount)
    writer.name("voucherId")
    stringAdapter.toJson(writer, value_.voucherId)
    writer.endObject()
  }
}
