/*
 * Converts FuelingInplacePayment to and from JSON, where cardBindingId is required and
 * paymentSystem and paymentMethod may be absent. fromJson records in mask0 which optional keys it
 * met. When both are present it calls the primary constructor. Otherwise it calls the Kotlin
 * synthetic defaults constructor with that mask, which is found by reflection on first need and
 * cached in constructorRef. toJson writes all three names in order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * ```kotlin
 * // A [JsonAdapter] for [io.drarino.common.network.entities.FuelingInplacePayment] with standard Java
 * // types.
 * public class FuelingInplacePaymentJsonAdapter : JsonAdapter<FuelingInplacePayment>() {
 *   public override fun fromJson(reader: JsonReader): FuelingInplacePayment
 *
 *   public override fun toJson(writer: JsonWriter, value_: FuelingInplacePayment?): Unit
 * }
 * ```
 */
@Suppress(
  names = arrayOf(
    "DEPRECATION",
    "DEPRECATION_ERROR",
    "unused"
  )
)
public class FuelingInplacePaymentJsonAdapter(moshi: Moshi) : JsonAdapter<FuelingInplacePayment>() {
  private val options: JsonReader.Options = JsonReader.Options.of("cardBindingId", "paymentSystem",
      "paymentMethod")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "cardBindingId")

  /**
   * This adapter is nullable, so a JSON null for paymentSystem or paymentMethod is stored, while a
   * null for cardBindingId throws.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "paymentSystem")

  /**
   * Volatile makes a constructor cached by one thread visible to others; concurrent first calls
   * may each look it up and store an equivalent value.
   */
  @Volatile
  private var constructorRef: Constructor<FuelingInplacePayment>? = null

  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("FuelingInplacePayment").append(')') }

  public override fun fromJson(reader: JsonReader): FuelingInplacePayment {
    var cardBindingId: String? = null
    var paymentSystem: String? = null
    var paymentMethod: String? = null
    // All bits set means every defaulted parameter still needs its default. Bit 1 stands for
    // paymentSystem and bit 2 for paymentMethod, matching their parameter positions.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> cardBindingId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "cardBindingId", "cardBindingId", reader)

        1 -> {
          paymentSystem = nullableStringAdapter.fromJson(reader)
          // Clears bit 1 (0x2) even when the value read is null, so an explicit null replaces the
          // default.
          mask0 = mask0 and 0xfffffffd.toInt()
        }

        2 -> {
          paymentMethod = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff9 is -1 with bits 1 and 2 cleared. With only paymentSystem present, mask0 is
    // 0xfffffffd, so bit 2 stays set and paymentMethod takes its default below.
    if (mask0 == 0xfffffff9.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return FuelingInplacePayment(
          cardBindingId = cardBindingId ?: throw Util.missingProperty("cardBindingId",
              "cardBindingId", reader),
          paymentSystem = paymentSystem,
          paymentMethod = paymentMethod
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<FuelingInplacePayment> = this.constructorRef ?:
        FuelingInplacePayment::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The trailing null fills the DEFAULT_CONSTRUCTOR_MARKER slot, and cardBindingId is checked
    // here because it has no default.
    return localConstructor.newInstance(cardBindingId ?: throw Util.missingProperty("cardBindingId",
        "cardBindingId", reader), paymentSystem, paymentMethod, mask0, null)
  }

  public override fun toJson(writer: JsonWriter, value_: FuelingInplacePayment?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("cardBindingId")
    stringAdapter.toJson(writer, value_.cardBindingId)
    writer.name("paymentSystem")
    nullableStringAdapter.toJson(writer, value_.paymentSystem)
    writer.name("paymentMethod")
    nullableStringAdapter.toJson(writer, value_.paymentMethod)
    writer.endObject()
  }
}
