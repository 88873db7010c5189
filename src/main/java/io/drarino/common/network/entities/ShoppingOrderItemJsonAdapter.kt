/*
 * Converts ShoppingOrderItem to and from JSON objects with Moshi. Reading walks the object once,
 * matches each name against a fixed option list and hands each value to a per-type adapter. It
 * builds the item only after the closing brace, once all six fields are present. Writing emits the
 * six names in a fixed order through the same adapters. The options and adapters are built in the
 * constructor and reused on every call.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ShoppingOrderItemJsonAdapter(moshi: Moshi) :
    JsonAdapter<ShoppingOrderItem>() {
  /**
   * The index order here must match the branches in fromJson, from 0 for productId to 5 for
   * quantity.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("productId", "vendorProductId",
      "productName", "unit", "price", "quantity")

  /**
   * One String adapter serves all four string fields, both when reading and when writing.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "productId")

  // Double::class.java is the primitive double class
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
      emptySet(), "price")

  // Int::class.java is the primitive int class
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "quantity")

  /**
   * Builds a label naming the target type, starting with a builder capacity of 39 characters.
   */
  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ShoppingOrderItem").append(')')
  }

  public override fun fromJson(reader: JsonReader): ShoppingOrderItem = reader.run {
    // Each local stays null until its name is read, so a null after the loop means the key was
    // absent.
    var productId: String? = null
    var vendorProductId: String? = null
    var productName: String? = null
    var unit: String? = null
    var price: Double? = null
    var quantity: Int? = null
    beginObject()
    while (hasNext()) {
      when (selectName(options)) {
        // An explicit JSON null fails at once instead of being treated as a missing key.
        0 -> productId = stringAdapter.fromJson(this)
            ?: throw Util.unexpectedNull("productId", "productId", this)
        1 -> vendorProductId = stringAdapter.fromJson(this)
            ?: throw Util.unexpectedNull("vendorProductId", "vendorProductId", this)
        2 -> productName = stringAdapter.fromJson(this)
            ?: throw Util.unexpectedNull("productName", "productName", this)
        3 -> unit = stringAdapter.fromJson(this)
            ?: throw Util.unexpectedNull("unit", "unit", this)
        4 -> price = doubleAdapter.fromJson(this)
            ?: throw Util.unexpectedNull("price", "price", this)
        5 -> quantity = intAdapter.fromJson(this)
            ?: throw Util.unexpectedNull("quantity", "quantity", this)
        -1 -> {
          // Unknown name, skip it.
          skipName()
          // Unknown keys are skipped with their values, so extra fields in the input are ignored.
          skipValue()
        }
      }
    }
    endObject()
    // With duplicate keys the last value read wins; any field still null throws missingProperty
    // naming that field.
    ShoppingOrderItem(
        productId = productId ?: throw Util.missingProperty("productId", "productId", this),
        vendorProductId = vendorProductId ?: throw Util.missingProperty("vendorProductId",
            "vendorProductId", this),
        productName = productName ?: throw Util.missingProperty("productName", "productName", this),
        unit = unit ?: throw Util.missingProperty("unit", "unit", this),
        price = price ?: throw Util.missingProperty("price", "price", this),
        quantity = quantity ?: throw Util.missingProperty("quantity", "quantity", this)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ShoppingOrderItem?) {
    if (value_ == null) {
      // Null values are refused here; wrapping the adapter with nullSafe() writes a JSON null
      // instead.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("productId")
    stringAdapter.toJson(writer, value_.productId)
    writer.name("vendorProductId")
    stringAdapter.toJson(writer, value_.vendorProductId)
    writer.name("productName")
    stringAdapter.toJson(writer, value_.productName)
    writer.name("unit")
    stringAdapter.toJson(writer, value_.unit)
    writer.name("price")
    doubleAdapter.toJson(writer, value_.price)
    writer.name("quantity")
    intAdapter.toJson(writer, value_.quantity)
    writer.endObject()
  }
}
