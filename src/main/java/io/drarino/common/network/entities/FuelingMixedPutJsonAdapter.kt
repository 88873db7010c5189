/*
 * Converts FuelingMixedPut to and from a JSON object with nine keys, all required and none allowed
 * to be null. fromJson accepts the keys in any order and matches each one to a position in
 * options. It passes each value to a typed adapter that is looked up from Moshi once, when this
 * adapter is constructed. It builds the instance only after the object closes, and throws if any
 * key was never seen. toJson writes all nine keys in a fixed order through the same adapters,
 * whatever order they had when read.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FuelingMixedPutJsonAdapter(moshi: Moshi) : JsonAdapter<FuelingMixedPut>() {
  /**
   * Each name's index in this list is the number matched by the when branches in fromJson, so
   * reordering the list without renumbering those branches would put values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("totalLiters",
      "fuelType", "gasStationId", "gasPumpId", "locationId", "paymentDetails",
      "balanceLiters", "digitalLiters", "paidLiters")

  private val doubleAdapter: JsonAdapter<Double> =
      moshi.adapter<Double>(Double::class.java, emptySet(), "totalLiters")

  /**
   * One String adapter serves all four string keys: fuelType, gasStationId, gasPumpId and
   * locationId.
   */
  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter<String>(String::class.java, emptySet(), "fuelType")

  /**
   * Each nested object is handed whole to its own adapter, so any checks on its inner keys happen
   * there, not in this class.
   */
  private val fuelingInplacePaymentAdapter: JsonAdapter<FuelingInplacePayment> =
      moshi.adapter<FuelingInplacePayment>(FuelingInplacePayment::class.java, emptySet(),
      "paymentDetails")

  private val fuelingMixedBalanceLitersAdapter: JsonAdapter<FuelingMixedBalanceLiters> =
      moshi.adapter<FuelingMixedBalanceLiters>(FuelingMixedBalanceLiters::class.java, emptySet(),
      "balanceLiters")

  private val fuelingMixedDigitalLitersAdapter: JsonAdapter<FuelingMixedDigitalLiters> =
      moshi.adapter<FuelingMixedDigitalLiters>(FuelingMixedDigitalLiters::class.java, emptySet(),
      "digitalLiters")

  private val fuelingMixedPaidLitersAdapter: JsonAdapter<FuelingMixedPaidLiters> =
      moshi.adapter<FuelingMixedPaidLiters>(FuelingMixedPaidLiters::class.java, emptySet(),
      "paidLiters")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("FuelingMixedPut").append(')') }

  /**
   * Each local stays null until its key is read, and a key that appears twice keeps its later
   * value. The null check inside each branch rejects an explicit JSON null. The missingProperty
   * calls at the end reject a key that is absent, so the two errors tell "present but null" apart
   * from "not present".
   */
  override fun fromJson(reader: JsonReader): FuelingMixedPut {
    reader.beginObject()
    var totalLiters: Double? = null
    var fuelType: String? = null
    var gasStationId: String? = null
    var gasPumpId: String? = null
    var locationId: String? = null
    var paymentDetails: FuelingInplacePayment? = null
    var balanceLiters: FuelingMixedBalanceLiters? = null
    var digitalLiters: FuelingMixedDigitalLiters? = null
    var paidLiters: FuelingMixedPaidLiters? = null
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for any name not listed there.
      when (reader.selectName(options)) {
        0 -> {
            totalLiters = doubleAdapter.fromJson(reader)
            if (totalLiters == null) {
                throw Util.unexpectedNull("totalLiters", "totalLiters",
                    reader)
            }
        }
        1 -> {
            fuelType = stringAdapter.fromJson(reader)
            if (fuelType == null) {
                throw Util.unexpectedNull("fuelType", "fuelType", reader)
            }
        }
        2 -> {
            gasStationId = stringAdapter.fromJson(reader)
            if (gasStationId == null) {
                throw Util.unexpectedNull("gasStationId", "gasStationId",
                    reader)
            }
        }
        3 -> {
            gasPumpId = stringAdapter.fromJson(reader)
            if (gasPumpId == null) {
                throw Util.unexpectedNull("gasPumpId", "gasPumpId", reader)
            }
        }
        4 -> {
            locationId = stringAdapter.fromJson(reader)
            if (locationId == null) {
                throw Util.unexpectedNull("locationId", "locationId", reader)
            }
        }
        5 -> {
            paymentDetails = fuelingInplacePaymentAdapter.fromJson(reader)
            if (paymentDetails == null) {
                throw Util.unexpectedNull("paymentDetails", "paymentDetails",
                    reader)
            }
        }
        6 -> {
            balanceLiters = fuelingMixedBalanceLitersAdapter.fromJson(reader)
            if (balanceLiters == null) {
                throw Util.unexpectedNull("balanceLiters", "balanceLiters",
                    reader)
            }
        }
        7 -> {
            digitalLiters = fuelingMixedDigitalLitersAdapter.fromJson(reader)
            if (digitalLiters == null) {
                throw Util.unexpectedNull("digitalLiters", "digitalLiters",
                    reader)
            }
        }
        8 -> {
            paidLiters = fuelingMixedPaidLitersAdapter.fromJson(reader)
            if (paidLiters == null) {
                throw Util.unexpectedNull("paidLiters", "paidLiters", reader)
            }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both calls are needed: skipName consumes the key and skipValue consumes its whole
          // value, nested objects included, so the reader lands on the next key.
          reader.skipValue()
        }
      }
    }
    // If several keys are missing, the Elvis checks below run in argument order, so only the first
    // one is reported. For example, input lacking both gasPumpId and paidLiters fails naming
    // gasPumpId.
    reader.endObject()
    return FuelingMixedPut(
        totalLiters = totalLiters ?: throw Util.missingProperty("totalLiters",
            "totalLiters", reader),
        fuelType = fuelType ?: throw Util.missingProperty("fuelType", "fuelType",
            reader),
        gasStationId = gasStationId ?: throw Util.missingProperty("gasStationId",
            "gasStationId", reader),
        gasPumpId = gasPumpId ?: throw Util.missingProperty("gasPumpId",
            "gasPumpId", reader),
        locationId = locationId ?: throw Util.missingProperty("locationId",
            "locationId", reader),
        paymentDetails = paymentDetails ?: throw Util.missingProperty("paymentDetails",
            "paymentDetails", reader),
        balanceLiters = balanceLiters ?: throw Util.missingProperty("balanceLiters",
            "balanceLiters", reader),
        digitalLiters = digitalLiters ?: throw Util.missingProperty("digitalLiters",
            "digitalLiters", reader),
        paidLiters = paidLiters ?: throw Util.missingProperty("paidLiters",
            "paidLiters", reader)
    )
  }

  /**
   * Passing null throws right away; callers that need to write a null must wrap this adapter with
   * nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: FuelingMixedPut?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("totalLiters")
    doubleAdapter.toJson(writer, value_.totalLiters)
    writer.name("fuelType")
    stringAdapter.toJson(writer, value_.fuelType)
    writer.name("gasStationId")
    stringAdapter.toJson(writer, value_.gasStationId)
    writer.name("gasPumpId")
    stringAdapter.toJson(writer, value_.gasPumpId)
    writer.name("locationId")
    stringAdapter.toJson(writer, value_.locationId)
    writer.name("paymentDetails")
    fuelingInplacePaymentAdapter.toJson(writer, value_.paymentDetails)
    writer.name("balanceLiters")
    fuelingMixedBalanceLitersAdapter.toJson(writer, value_.balanceLiters)
    writer.name("digitalLiters")
    fuelingMixedDigitalLitersAdapter.toJson(writer, value_.digitalLiters)
    writer.name("paidLiters")
    fuelingMixedPaidLitersAdapter.toJson(writer, value_.paidLiters)
    writer.endObject()
  }
}
