/*
 * Reads and writes FuelingPromoExtra as a JSON object with one optional, nullable key,
 * possibleBenefit. fromJson records in a bit mask whether that key appeared. If it did, the
 * constructor is called directly with the value read. If it did not, Kotlin's defaults constructor
 * is called by reflection so the class's declared default applies. That reflected constructor is
 * cached in a volatile field shared by all calls.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FuelingPromoExtraJsonAdapter(moshi: Moshi) : JsonAdapter<FuelingPromoExtra>() {
  private val options: JsonReader.Options = JsonReader.Options.of("possibleBenefit")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter<Double?>(Double::class.javaObjectType, emptySet(), "possibleBenefit")

  /**
   * Volatile makes a constructor cached by one thread visible to the others; if two threads race,
   * both just look up the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<FuelingPromoExtra>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("FuelingPromoExtra").append(')') }

  override fun fromJson(reader: JsonReader): FuelingPromoExtra {
    reader.beginObject()
    var possibleBenefit: Double? = null
    // All bits start set (-1), and bit 0 stands for possibleBenefit. The bit is cleared once the
    // key is read, even when its value is null.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            possibleBenefit = nullableDoubleAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"possibleBenefit":null} leaves mask0 at -2 (0xfffffffe) and takes the direct
    // call with null. {} leaves mask0 at -1, so the defaults constructor sees bit 0 set and uses
    // the declared default instead.
    return if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, call the constructor directly.
      FuelingPromoExtra(
          possibleBenefit = possibleBenefit
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      val localConstructor: Constructor<FuelingPromoExtra> = this.constructorRef ?:
          FuelingPromoExtra::class.java.getDeclaredConstructor(Double::class.javaObjectType,
          Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      val `instance`: FuelingPromoExtra = localConstructor.newInstance(
          possibleBenefit,
          mask0,
          /* DefaultConstructorMarker */ null
      )
      `instance`
    }
  }

  override fun toJson(writer: JsonWriter, value_: FuelingPromoExtra?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("possibleBenefit")
    // Whether a null possibleBenefit comes out as an explicit null depends on the writer's
    // null-serialization setting.
    nullableDoubleAdapter.toJson(writer, value_.possibleBenefit)
    writer.endObject()
  }
}
