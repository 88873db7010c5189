/*
 * Reads and writes FuelingStoredNullable as a JSON object with five optional keys, and hands each
 * value to a nullable adapter taken from the Moshi instance. fromJson records in a bitmask which
 * keys appeared. When every key appeared it calls the primary constructor directly. Otherwise it
 * calls Kotlin's default-argument constructor, found by reflection and cached in constructorRef.
 * toJson emits all five keys in a fixed order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class FuelingStoredNullableJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FuelingStoredNullable>() {
  /**
   * The order of these keys fixes the indices that selectName returns and that the when branches
   * match, so reordering them breaks the mapping.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("gasStation", "fuelingSession",
      "paymentOption", "fuelType", "fuelingPromo")

  private val nullableGasStationAdapter: JsonAdapter<GasStation?> =
      moshi.adapter<GasStation?>(GasStation::class.java, emptySet(), "gasStation")

  private val nullableFuelingSessionAdapter: JsonAdapter<FuelingSession?> =
      moshi.adapter<FuelingSession?>(FuelingSession::class.java, emptySet(), "fuelingSession")

  private val nullablePaymentOptionAdapter: JsonAdapter<PaymentOption?> =
      moshi.adapter<PaymentOption?>(PaymentOption::class.java, emptySet(), "paymentOption")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "fuelType")

  private val nullableFuelingPromoAdapter: JsonAdapter<FuelingPromo?> =
      moshi.adapter<FuelingPromo?>(FuelingPromo::class.java, emptySet(), "fuelingPromo")

  @Volatile
  private var constructorRef: Constructor<FuelingStoredNullable>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("FuelingStoredNullable").append(')') }

  override fun fromJson(reader: JsonReader): FuelingStoredNullable {
    var gasStation: GasStation? = null
    var fuelingSession: FuelingSession? = null
    var paymentOption: PaymentOption? = null
    var fuelType: String? = null
    var fuelingPromo: FuelingPromo? = null

    // All bits start set, and reading a key clears its bit even when its value is null. So an
    // explicit null counts as present, while a missing key keeps its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            gasStation = nullableGasStationAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
            fuelingSession = nullableFuelingSessionAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
            paymentOption = nullablePaymentOptionAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
            fuelType = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
            fuelingPromo = nullableFuelingPromoAdapter.fromJson(reader)
            mask0 = mask0 and 0x00000010.inv()
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            // Extra keys in the object are consumed and ignored instead of failing the read.
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing the low five bits of -1 gives 0xffffffe0, meaning every key appeared. For example,
    // JSON with only gasStation and fuelType leaves 0xfffffff6, so the reflective path runs.
    if (mask0 == 0xffffffe0.toInt()) {
      // All parameters with defaults are set
      @Suppress("UNCHECKED_CAST")
      return FuelingStoredNullable(
          gasStation = gasStation,
          fuelingSession = fuelingSession,
          paymentOption = paymentOption,
          fuelType = fuelType,
          fuelingPromo = fuelingPromo
      )
    }

    // Reflection fallback with masks
    var constructor = this.constructorRef
    if (constructor == null) {
      // Kotlin's default-argument constructor takes the five values plus the mask and a marker.
      // Each bit still set tells it to use that parameter's default instead of the null passed in.
      constructor = FuelingStoredNullable::class.java.getDeclaredConstructor(GasStation::class.java,
          FuelingSession::class.java, PaymentOption::class.java, String::class.java, FuelingPromo::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = constructor
    }
    return constructor.newInstance(
        gasStation,
        fuelingSession,
        paymentOption,
        fuelType,
        fuelingPromo,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: FuelingStoredNullable?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("gasStation")
    nullableGasStationAdapter.toJson(writer, value_.gasStation)
    writer.name("fuelingSession")
    nullableFuelingSessionAdapter.toJson(writer, value_.fuelingSession)
    writer.name("paymentOption")
    nullablePaymentOptionAdapter.toJson(writer, value_.paymentOption)
    writer.name("fuelType")
    nullableStringAdapter.toJson(writer, value_.fuelType)
    writer.name("fuelingPromo")
    nullableFuelingPromoAdapter.toJson(writer, value_.fuelingPromo)
    writer.endObject()
  }
}
