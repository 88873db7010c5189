/*
 * Converts FuelingSession objects to and from JSON objects with Moshi. When reading, each key is
 * matched against a fixed name table and its value is decoded by a child adapter for that type.
 * Each key seen clears one bit of a mask, and the final mask decides between the plain constructor
 * and a reflective defaults constructor. Writing emits all eleven properties in a fixed order
 * through the same child adapters. The only state kept across calls is the cached constructor.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FuelingSessionJsonAdapter(moshi: Moshi) : JsonAdapter<FuelingSession>() {
  /**
   * The index of each name is the value selectName returns, so this order must match the when
   * branches in fromJson and bit positions 0 to 10 of the mask.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("fuelingId", "userId", "status",
      "fuelType", "actualAmount", "amount", "gasStationId", "gasPumpId", "extra", "totalCost",
      "totalVendorCost")

  /**
   * Shared by every non-null string property; when it decodes a JSON null, the caller turns that
   * into an error.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "fuelingId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "status")

  /**
   * Uses the boxed Double type so a JSON null can come back as Kotlin null for the four amount and
   * cost properties.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "actualAmount")

  private val nullableFuelingSessionExtraAdapter: JsonAdapter<FuelingSessionExtra?> =
      moshi.adapter(FuelingSessionExtra::class.java, emptySet(), "extra")

  /**
   * Set on the first use of the reflective path and reused after that; volatile so other threads
   * see the stored reference, though concurrent first calls may each do the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<FuelingSession>? = null

  override fun toString(): String = "GeneratedJsonAdapter(FuelingSession)"

  override fun fromJson(reader: JsonReader): FuelingSession {
    var localFuelingId: String? = null
    var localUserId: String? = null
    var localStatus: String? = null
    var localFuelType: String? = null
    var localActualAmount: Double? = null
    var localAmount: Double? = null
    var localGasStationId: String? = null
    var localGasPumpId: String? = null
    var localExtra: FuelingSessionExtra? = null
    var localTotalCost: Double? = null
    var localTotalVendorCost: Double? = null
    // Starts with all 32 bits set, and branch i clears bit i, so a low bit still set marks a key
    // that never appeared. An explicit JSON null for a nullable property still clears its bit, so
    // null wins over any default.
    var mutableBitFlag = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Keys missing from the table are skipped together with their values, and continue
          // leaves the mask unchanged.
          reader.skipName()
          reader.skipValue()
          continue
        }
        0 -> {
          // A JSON null here raises unexpectedNull naming the property; a repeated key overwrites
          // the earlier value.
          localFuelingId = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("fuelingId", "fuelingId", reader)
          mutableBitFlag =
              mutableBitFlag and 0xfffffffe.toInt()
        }
        1 -> {
          localUserId = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("userId", "userId", reader)
          mutableBitFlag =
              mutableBitFlag and 0xfffffffd.toInt()
        }
        2 -> {
          localStatus = nullableStringAdapter.fromJson(reader)
          mutableBitFlag =
              mutableBitFlag and 0xfffffffb.toInt()
        }
        3 -> {
          localFuelType = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("fuelType", "fuelType", reader)
          mutableBitFlag =
              mutableBitFlag and 0xfffffff7.toInt()
        }
        4 -> {
          localActualAmount = nullableDoubleAdapter.fromJson(reader)
          mutableBitFlag =
              mutableBitFlag and 0xffffffef.toInt()
        }
        5 -> {
          localAmount = nullableDoubleAdapter.fromJson(reader)
          mutableBitFlag =
              mutableBitFlag and 0xffffffdf.toInt()
        }
        6 -> {
          localGasStationId = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("gasStationId", "gasStationId", reader)
          mutableBitFlag =
              mutableBitFlag and 0xffffffbf.toInt()
        }
        7 -> {
          localGasPumpId = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("gasPumpId", "gasPumpId", reader)
          mutableBitFlag =
              mutableBitFlag and 0xffffff7f.toInt()
        }
        8 -> {
          localExtra = nullableFuelingSessionExtraAdapter.fromJson(reader)
          mutableBitFlag =
              mutableBitFlag and 0xfffffeff.toInt()
        }
        9 -> {
          localTotalCost = nullableDoubleAdapter.fromJson(reader)
          mutableBitFlag =
              mutableBitFlag and 0xfffffdff.toInt()
        }
        10 -> {
          localTotalVendorCost = nullableDoubleAdapter.fromJson(reader)
          mutableBitFlag =
              mutableBitFlag and 0xfffffbff.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffff800 has only the low 11 bits clear, so equality means all eleven keys appeared.
    // Example: an object lacking only extra leaves bit 8 set, giving 0xfffff900, and goes to the
    // reflective branch.
    return if (mutableBitFlag == 0xfffff800.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      FuelingSession(
          fuelingId = localFuelingId as String,
          userId = localUserId as String,
          status = localStatus,
          fuelType = localFuelType as String,
          actualAmount = localActualAmount,
          amount = localAmount,
          gasStationId = localGasStationId as String,
          gasPumpId = localGasPumpId as String,
          extra = localExtra,
          totalCost = localTotalCost,
          totalVendorCost = localTotalVendorCost
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor, which applies the Kotlin defaults
      @Suppress("UNCHECKED_CAST", "RedundantNullableReturnType")
      val localConstructor: Constructor<FuelingSession> = kotlin.run {
        val constructorRef = this.constructorRef
        if (constructorRef == null) {
          // The parameter types are the eleven properties in declaration order, followed by the
          // int mask and the marker argument that the defaults constructor takes.
          val constructorRef =
              FuelingSession::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, String::class.java, String::class.java,
              Double::class.javaObjectType, Double::class.javaObjectType, String::class.java,
              String::class.java, FuelingSessionExtra::class.java, Double::class.javaObjectType,
              Double::class.javaObjectType, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER)
          this.constructorRef = constructorRef
          constructorRef
        } else {
          constructorRef
        }
      }
      // Properties whose bit is still set in the mask take their declared Kotlin defaults, and the
      // null locals passed for them are ignored.
      localConstructor.newInstance(
          localFuelingId,
          localUserId,
          localStatus,
          localFuelType,
          localActualAmount,
          localAmount,
          localGasStationId,
          localGasPumpId,
          localExtra,
          localTotalCost,
          localTotalVendorCost,
          mutableBitFlag,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: FuelingSession?) {
    // Null is rejected here rather than written as JSON null; wrapping the adapter with nullSafe
    // handles it.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every name is written in the order of the options table, even when its value is null.
    writer.beginObject()
    writer.name("fuelingId")
    stringAdapter.toJson(writer, value_.fuelingId)
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("fuelType")
    stringAdapter.toJson(writer, value_.fuelType)
    writer.name("actualAmount")
    nullableDoubleAdapter.toJson(writer, value_.actualAmount)
    writer.name("amount")
    nullableDoubleAdapter.toJson(writer, value_.amount)
    writer.name("gasStationId")
    stringAdapter.toJson(writer, value_.gasStationId)
    writer.name("gasPumpId")
    stringAdapter.toJson(writer, value_.gasPumpId)
    writer.name("extra")
    nullableFuelingSessionExtraAdapter.toJson(writer, value_.extra)
    writer.name("totalCost")
    nullableDoubleAdapter.toJson(writer, value_.totalCost)
    writer.name("totalVendorCost")
    nullableDoubleAdapter.toJson(writer, value_.totalVendorCost)
    writer.endObject()
  }
}
