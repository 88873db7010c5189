/*
 * Reads and writes FuelingInplaceResponse as a JSON object with a required fueling member and an
 * optional paymentResult. fromJson rejects a null fueling immediately and a missing one after the
 * object closes. paymentResult stays null when it is absent or null. Both members are decoded by
 * delegate adapters taken from the same Moshi instance, so nested parsing follows whatever
 * adapters that instance holds for FuelingSession and FuelingInplacePaymentResult.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FuelingInplaceResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FuelingInplaceResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("fueling", "paymentResult")

  private val fuelingSessionAdapter: JsonAdapter<FuelingSession> =
      moshi.adapter(FuelingSession::class.java, emptySet(), "fueling")

  /**
   * This adapter is typed nullable, so a JSON null for paymentResult is taken as is, with no check
   * of the kind applied to fueling.
   */
  private val nullableFuelingInplacePaymentResultAdapter: JsonAdapter<FuelingInplacePaymentResult?>
      = moshi.adapter(FuelingInplacePaymentResult::class.java, emptySet(), "paymentResult")

  override fun toString(): String = "GeneratedJsonAdapter(FuelingInplaceResponse)"

  override fun fromJson(reader: JsonReader): FuelingInplaceResponse {
    var fueling: FuelingSession? = null
    var paymentResult: FuelingInplacePaymentResult? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          fueling = this.fuelingSessionAdapter.fromJson(reader)
          if (fueling == null) {
            throw Util.unexpectedNull("fueling", "fueling", reader)
          }
        }
        // Both {"paymentResult": null} and an absent key leave paymentResult null, and the
        // response is still built.
        1 -> paymentResult = this.nullableFuelingInplacePaymentResultAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // fueling is required: for {"paymentResult": null} with no fueling key, missingProperty is
    // thrown here.
    return FuelingInplaceResponse(
        fueling = fueling ?: throw Util.missingProperty("fueling", "fueling", reader),
        paymentResult = paymentResult
    )
  }

  override fun toJson(writer: JsonWriter, value_: FuelingInplaceResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("fueling")
    this.fuelingSessionAdapter.toJson(writer, value_.fueling)
    writer.name("paymentResult")
    this.nullableFuelingInplacePaymentResultAdapter.toJson(writer, value_.paymentResult)
    writer.endObject()
  }
}
