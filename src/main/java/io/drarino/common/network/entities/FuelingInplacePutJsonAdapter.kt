/*
 * Reads and writes FuelingInplacePut as a JSON object whose seven members are all required.
 * fromJson rejects an explicit JSON null at once with Util.unexpectedNull. After the object
 * closes, it rejects any member that never appeared with Util.missingProperty. toJson writes the
 * seven members in a fixed order through three delegate adapters, each shared by the fields of the
 * same type. Unknown names are skipped on read, so extra members in the input do not break
 * parsing.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FuelingInplacePutJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FuelingInplacePut>() {
  /**
   * selectName returns 0 to 6 in this order, so reordering or inserting a name here must be
   * mirrored in the when branches of fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("fuelType", "amount", "price",
      "totalCost", "gasStationId", "gasPumpId", "inplacePayment")

  /**
   * One String adapter is shared by fuelType, gasStationId and gasPumpId, even though it is
   * requested under the name fuelType.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "fuelType")

  /**
   * Likewise shared by amount, price and totalCost. The result is typed as a boxed Double, so a
   * JSON null comes back as null and is caught in the branches below.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
      emptySet(), "amount")

  private val fuelingInplacePaymentAdapter: JsonAdapter<FuelingInplacePayment> =
      moshi.adapter(FuelingInplacePayment::class.java, emptySet(), "inplacePayment")

  override fun toString(): String = "GeneratedJsonAdapter(FuelingInplacePut)"

  override fun fromJson(reader: JsonReader): FuelingInplacePut {
    var fuelType: String? = null
    // The locals start null, so after the loop null means the member never appeared. The check in
    // each branch stops a present member from leaving its local null.
    var amount: Double? = null
    var price: Double? = null
    var totalCost: Double? = null
    var gasStationId: String? = null
    var gasPumpId: String? = null
    var inplacePayment: FuelingInplacePayment? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          fuelType = this.stringAdapter.fromJson(reader)
          if (fuelType == null) {
            // This throws for an explicit null such as {"fuelType": null}, as opposed to an absent
            // key, which is handled after endObject.
            throw Util.unexpectedNull("fuelType", "fuelType", reader)
          }
        }
        1 -> {
          amount = this.doubleAdapter.fromJson(reader)
          if (amount == null) {
            throw Util.unexpectedNull("amount", "amount", reader)
          }
        }
        2 -> {
          price = this.doubleAdapter.fromJson(reader)
          if (price == null) {
            throw Util.unexpectedNull("price", "price", reader)
          }
        }
        3 -> {
          totalCost = this.doubleAdapter.fromJson(reader)
          if (totalCost == null) {
            throw Util.unexpectedNull("totalCost", "totalCost", reader)
          }
        }
        4 -> {
          gasStationId = this.stringAdapter.fromJson(reader)
          if (gasStationId == null) {
            throw Util.unexpectedNull("gasStationId", "gasStationId", reader)
          }
        }
        5 -> {
          gasPumpId = this.stringAdapter.fromJson(reader)
          if (gasPumpId == null) {
            throw Util.unexpectedNull("gasPumpId", "gasPumpId", reader)
          }
        }
        6 -> {
          inplacePayment = this.fuelingInplacePaymentAdapter.fromJson(reader)
          if (inplacePayment == null) {
            throw Util.unexpectedNull("inplacePayment", "inplacePayment", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both calls are needed: skipName consumes the unmatched key, and skipValue discards its
          // value, which may be a nested object or array.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Arguments are evaluated in order, so the first absent member is the one reported. For
    // {"fuelType":"A"}, missingProperty is thrown for amount.
    return FuelingInplacePut(
        fuelType = fuelType ?: throw Util.missingProperty("fuelType", "fuelType", reader),
        amount = amount ?: throw Util.missingProperty("amount", "amount", reader),
        price = price ?: throw Util.missingProperty("price", "price", reader),
        totalCost = totalCost ?: throw Util.missingProperty("totalCost", "totalCost", reader),
        gasStationId = gasStationId ?: throw Util.missingProperty("gasStationId", "gasStationId",
            reader),
        gasPumpId = gasPumpId ?: throw Util.missingProperty("gasPumpId", "gasPumpId", reader),
        inplacePayment = inplacePayment ?: throw Util.missingProperty("inplacePayment",
            "inplacePayment", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: FuelingInplacePut?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("fuelType")
    this.stringAdapter.toJson(writer, value_.fuelType)
    writer.name("amount")
    this.doubleAdapter.toJson(writer, value_.amount)
    writer.name("price")
    this.doubleAdapter.toJson(writer, value_.price)
    writer.name("totalCost")
    this.doubleAdapter.toJson(writer, value_.totalCost)
    writer.name("gasStationId")
    this.stringAdapter.toJson(writer, value_.gasStationId)
    writer.name("gasPumpId")
    this.stringAdapter.toJson(writer, value_.gasPumpId)
    writer.name("inplacePayment")
    this.fuelingInplacePaymentAdapter.toJson(writer, value_.inplacePayment)
    writer.endObject()
  }
}
