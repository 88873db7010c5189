/*
 * Converts UserOrder to and from JSON with Moshi. fromJson fills one local per key as names
 * arrive, skips unknown keys, and builds the order after the object closes. Every field is
 * nullable, so absent and null keys both yield null and nothing here throws for a missing value.
 * toJson writes all eight names in a fixed order through adapters looked up once at construction.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/** Generated JSON adapter for [UserOrder] */
public class UserOrderJsonAdapter(moshi: Moshi) : JsonAdapter<UserOrder>() {
  /**
   * Indices 0 through 7 must stay aligned with the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("orderId", "orderStatus",
      "totalAmount", "userId", "currency", "item", "quantity", "fuelType")

  /**
   * Reused for orderId, userId, currency and fuelType.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "orderId")

  private val nullableUserOrderStatusAdapter: JsonAdapter<UserOrderStatus?> =
      moshi.adapter(UserOrderStatus::class.java, emptySet(), "orderStatus")

  /**
   * Shared by totalAmount and quantity.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "totalAmount")

  /**
   * Nested objects go to the adapter Moshi resolves for UserOrderItem, so a non-null item still
   * keeps that type's required-key rules.
   */
  private val nullableUserOrderItemAdapter: JsonAdapter<UserOrderItem?> =
      moshi.adapter(UserOrderItem::class.java, emptySet(), "item")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("UserOrder").append(')')
  }

  override fun fromJson(reader: JsonReader): UserOrder {
    var orderId: String? = null
    var orderStatus: UserOrderStatus? = null
    var totalAmount: Double? = null
    var userId: String? = null
    var currency: String? = null
    var item: UserOrderItem? = null
    var quantity: Double? = null
    var fuelType: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> orderId = nullableStringAdapter.fromJson(reader)
        1 -> orderStatus = nullableUserOrderStatusAdapter.fromJson(reader)
        2 -> totalAmount = nullableDoubleAdapter.fromJson(reader)
        3 -> userId = nullableStringAdapter.fromJson(reader)
        4 -> currency = nullableStringAdapter.fromJson(reader)
        5 -> item = nullableUserOrderItemAdapter.fromJson(reader)
        6 -> quantity = nullableDoubleAdapter.fromJson(reader)
        7 -> fuelType = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // There is no missing-property check, unlike the item adapter: an empty object {} yields a
    // UserOrder with all eight fields null.
    return UserOrder(
        orderId = orderId,
        orderStatus = orderStatus,
        totalAmount = totalAmount,
        userId = userId,
        currency = currency,
        item = item,
        quantity = quantity,
        fuelType = fuelType
    )
  }

  override fun toJson(writer: JsonWriter, value_: UserOrder?) {
    // Only a null top-level value is rejected; null fields inside it are passed on to their
    // nullable adapters.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("orderId")
    nullableStringAdapter.toJson(writer, value_.orderId)
    writer.name("orderStatus")
    nullableUserOrderStatusAdapter.toJson(writer, value_.orderStatus)
    writer.name("totalAmount")
    nullableDoubleAdapter.toJson(writer, value_.totalAmount)
    writer.name("userId")
    nullableStringAdapter.toJson(writer, value_.userId)
    writer.name("currency")
    nullableStringAdapter.toJson(writer, value_.currency)
    writer.name("item")
    nullableUserOrderItemAdapter.toJson(writer, value_.item)
    writer.name("quantity")
    nullableDoubleAdapter.toJson(writer, value_.quantity)
    writer.name("fuelType")
    nullableStringAdapter.toJson(writer, value_.fuelType)
    writer.endObject()
  }
}
