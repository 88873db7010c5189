/*
 * Moshi adapter converting UserVoucher to and from a JSON object with seven keys. fromJson matches
 * each key by its index in options and stores the value in a local nullable variable. Once the
 * object ends, it builds the voucher. Required strings throw when null or absent, while optional
 * fields stay null when absent. toJson writes all seven keys in a fixed order and passes null
 * values on to the nested adapters.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class UserVoucherJsonAdapter(moshi: Moshi) : JsonAdapter<UserVoucher>() {
  /**
   * Each name's position here is the case number selectName returns in fromJson, so reordering the
   * names means renumbering the branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("voucherId", "promoId",
      "promoDesc", "allowedStations", "fuelType", "amount", "locationId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "voucherId")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "allowedStations")

  /**
   * Shared by fuelType and locationId.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "fuelType")

  /**
   * javaObjectType yields the boxed Double, so JSON null can map to a null amount.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "amount")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("UserVoucher").append(')')
    }

  override fun fromJson(reader: JsonReader): UserVoucher {
    var o_voucherId: String? = null
    var o_promoId: String? = null
    var o_promoDesc: String? = null
    var o_allowedStations: List<String>? = null
    var o_fuelType: String? = null
    var o_amount: Double? = null
    var o_locationId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // A key that is not in options gets its name and whole value skipped, and parsing
          // resumes at the next key.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null throws unexpectedNull here, whereas an absent key is caught
          // after the loop by missingProperty.
          o_voucherId = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("voucherId", "voucherId", reader)
        }
        1 -> {
          o_promoId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("promoId",
              "promoId", reader)
        }
        2 -> {
          o_promoDesc = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("promoDesc",
              "promoDesc", reader)
        }
        3 -> {
          // If a key repeats, the later value overwrites the earlier one.
          o_allowedStations = nullableListOfStringAdapter.fromJson(reader)
        }
        4 -> {
          o_fuelType = nullableStringAdapter.fromJson(reader)
        }
        5 -> {
          o_amount = nullableDoubleAdapter.fromJson(reader)
        }
        6 -> {
          o_locationId = nullableStringAdapter.fromJson(reader)
        }
      }
    }
    reader.endObject()
    // For example, {"voucherId":"v1","promoId":"p1"} fails here with missingProperty for
    // promoDesc.
    return UserVoucher(
        voucherId = o_voucherId ?: throw Util.missingProperty("voucherId", "voucherId", reader),
        promoId = o_promoId ?: throw Util.missingProperty("promoId", "promoId", reader),
        promoDesc = o_promoDesc ?: throw Util.missingProperty("promoDesc", "promoDesc", reader),
        allowedStations = o_allowedStations,
        fuelType = o_fuelType,
        amount = o_amount,
        locationId = o_locationId,
    )
  }

  override fun toJson(writer: JsonWriter, value_: UserVoucher?) {
    // Null vouchers are rejected; callers needing null support must wrap the adapter with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("voucherId")
    stringAdapter.toJson(writer, value_.voucherId)
    writer.name("promoId")
    stringAdapter.toJson(writer, value_.promoId)
    writer.name("promoDesc")
    stringAdapter.toJson(writer, value_.promoDesc)
    writer.name("allowedStations")
    nullableListOfStringAdapter.toJson(writer, value_.allowedStations)
    writer.name("fuelType")
    nullableStringAdapter.toJson(writer, value_.fuelType)
    writer.name("amount")
    nullableDoubleAdapter.toJson(writer, value_.amount)
    writer.name("locationId")
    nullableStringAdapter.toJson(writer, value_.locationId)
    writer.endObject()
  }
}
