/*
 * Converts RefuelLimit to and from JSON with Moshi. fromJson matches each name against a fixed
 * options table and reads values through shared Double and String adapters. It records in a bit
 * mask which of the two defaulted string fields appeared. That mask decides between the primary
 * constructor and the Kotlin defaults constructor, which is found by reflection once and then
 * cached. toJson writes all five fields in declaration order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class RefuelLimitJsonAdapter(moshi: Moshi) : JsonAdapter<RefuelLimit>() {
  /**
   * selectName returns the position of a matched name in this list, so the order must match the
   * 0..4 branches below.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("min", "max", "defaultVolume", "maxRestrictionType", "cardBindingId")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "min")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "maxRestrictionType")

  @Volatile
  private var constructorRef: Constructor<RefuelLimit>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("RefuelLimit").append(')') }

  override fun fromJson(reader: JsonReader): RefuelLimit {
    var min: Double? = null
    var max: Double? = null
    var defaultVolume: Double? = null
    var maxRestrictionType: String? = null
    var cardBindingId: String? = null
    // All bits start set. A bit still set at position 3 or 4 tells the defaults constructor to use
    // that parameter's Kotlin default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a required number throws at once, before the missing-property checks.
        0 -> min = doubleAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("min", "min", reader)
        1 -> max = doubleAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("max", "max", reader)
        2 -> defaultVolume = doubleAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("defaultVolume", "defaultVolume", reader)
        3 -> {
          maxRestrictionType = stringAdapter.fromJson(reader)
          // Clears bit 3 even when the value read is null, so an explicit null is kept instead of
          // the default.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          cardBindingId = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This value is -1 with bits 3 and 4 cleared, so both optional fields were present. If only
    // maxRestrictionType appeared, mask0 is 0xfffffff7 and the reflective path runs instead.
    if (mask0 == 0xffffffe7.toInt()) {
      return RefuelLimit(
          min = min ?: throw Util.missingProperty("min", "min", reader),
          max = max ?: throw Util.missingProperty("max", "max", reader),
          defaultVolume = defaultVolume ?: throw Util.missingProperty("defaultVolume",
              "defaultVolume", reader),
          maxRestrictionType = maxRestrictionType,
          cardBindingId = cardBindingId
      )
    }
    // Some defaulted properties are absent: use the synthetic defaults constructor.
    val localConstructor: Constructor<RefuelLimit> = this.constructorRef ?:
        RefuelLimit::class.java.getDeclaredConstructor(Double::class.javaPrimitiveType,
        Double::class.javaPrimitiveType, Double::class.javaPrimitiveType, String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // Required values are still checked here, and the trailing null fills the constructor's marker
    // parameter.
    return localConstructor.newInstance(
        min ?: throw Util.missingProperty("min", "min", reader),
        max ?: throw Util.missingProperty("max", "max", reader),
        defaultVolume ?: throw Util.missingProperty("defaultVolume", "defaultVolume", reader),
        maxRestrictionType,
        cardBindingId,
        mask0,
        /* DefaultConstructorMarker */ null
    )
  }

  override fun toJson(writer: JsonWriter, value: RefuelLimit?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("min")
    doubleAdapter.toJson(writer, value.min)
    writer.name("max")
    doubleAdapter.toJson(writer, value.max)
    writer.name("defaultVolume")
    doubleAdapter.toJson(writer, value.defaultVolume)
    writer.name("maxRestrictionType")
    stringAdapter.toJson(writer, value.maxRestrictionType)
    writer.name("cardBindingId")
    stringAdapter.toJson(writer, value.cardBindingId)
    writer.endObject()
  }
}
