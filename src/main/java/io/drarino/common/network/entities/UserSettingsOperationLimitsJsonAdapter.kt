/*
 * Converts a JSON object with five numeric limits to and from UserSettingsOperationLimits, using
 * one shared Double adapter. Reading accepts keys in any order and skips unknown ones. It rejects
 * an explicit null as soon as it is read, and after the object closes it rejects any of the five
 * keys that never appeared. Writing emits all five in a fixed order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserSettingsOperationLimitsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserSettingsOperationLimits>() {
  /**
   * Index order here must match the numbered branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("maxHoldOverhead",
      "maxRemainingFuel", "maxAccruedBonuses", "maxDailyPurchasesAmount",
      "maxSinglePurchaseAmount")

  /**
   * One adapter serves all five fields; the trailing name only labels it in error messages.
   */
  private val doubleAdapter: JsonAdapter<Double> =
      moshi.adapter(Double::class.java, emptySet(), "maxHoldOverhead")

  override fun toString(): String = "GeneratedJsonAdapter(UserSettingsOperationLimits)"

  override fun fromJson(reader: JsonReader): UserSettingsOperationLimits {
    // A null local means "not seen yet". A repeated key overwrites the earlier value, so the last
    // occurrence wins.
    var maxHoldOverhead: Double? = null
    var maxRemainingFuel: Double? = null
    var maxAccruedBonuses: Double? = null
    var maxDailyPurchasesAmount: Double? = null
    var maxSinglePurchaseAmount: Double? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null fails here, naming the field and the reader path, instead of being
          // reported later as a missing property.
          maxHoldOverhead = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxHoldOverhead",
              "maxHoldOverhead", reader)
        }
        1 -> {
          maxRemainingFuel = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxRemainingFuel",
              "maxRemainingFuel", reader)
        }
        2 -> {
          maxAccruedBonuses = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxAccruedBonuses",
              "maxAccruedBonuses", reader)
        }
        3 -> {
          maxDailyPurchasesAmount = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxDailyPurchasesAmount",
              "maxDailyPurchasesAmount", reader)
        }
        4 -> {
          maxSinglePurchaseAmount = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxSinglePurchaseAmount",
              "maxSinglePurchaseAmount", reader)
        }
      }
    }
    reader.endObject()
    // Missing-field checks run only after endObject, so the whole object is consumed first.
    // Arguments are checked in the order written: with {"maxHoldOverhead": 1.0}, the error names
    // maxRemainingFuel.
    return UserSettingsOperationLimits(
        maxHoldOverhead = maxHoldOverhead ?: throw Util.missingProperty("maxHoldOverhead",
            "maxHoldOverhead", reader),
        maxRemainingFuel = maxRemainingFuel ?: throw Util.missingProperty("maxRemainingFuel",
            "maxRemainingFuel", reader),
        maxAccruedBonuses = maxAccruedBonuses ?: throw Util.missingProperty("maxAccruedBonuses",
            "maxAccruedBonuses", reader),
        maxDailyPurchasesAmount = maxDailyPurchasesAmount ?:
            throw Util.missingProperty("maxDailyPurchasesAmount", "maxDailyPurchasesAmount", reader), maxSinglePurchaseAmount = maxSinglePurchaseAmount ?:
            throw Util.missingProperty("maxSinglePurchaseAmount", "maxSinglePurchaseAmount", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UserSettingsOperationLimits?) {
    // Writing null is refused; wrapping with nullSafe() allows null values.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("maxHoldOverhead")
    doubleAdapter.toJson(writer, value_.maxHoldOverhead)
    writer.name("maxRemainingFuel")
    doubleAdapter.toJson(writer, value_.maxRemainingFuel)
    writer.name("maxAccruedBonuses")
    doubleAdapter.toJson(writer, value_.maxAccruedBonuses)
    writer.name("maxDailyPurchasesAmount")
    doubleAdapter.toJson(writer, value_.maxDailyPurchasesAmount)
    writer.name("maxSinglePurchaseAmount")
    doubleAdapter.toJson(writer, value_.maxSinglePurchaseAmount)
    writer.endObject()
  }
}
