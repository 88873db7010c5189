/*
 * Converts UserProductExtra to and from JSON objects. fromJson matches each key against a fixed
 * options table and reads the value with a per-type adapter. It records which keys appeared in a
 * bitmask, then builds the object either directly or through Kotlin's defaults constructor. toJson
 * writes all eleven keys in the same order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserProductExtraJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserProductExtra>() {
  /**
   * The index of each name here is the case number used in fromJson and the bit cleared in mask0,
   * so reordering this list changes both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("min", "max", "images",
      "priority", "averagePrice", "defaultAmount", "voucherDisabled", "description",
      "detailsTitle", "listUptitle", "discounts")

  /**
   * One double adapter serves min, max, averagePrice and defaultAmount.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
      emptySet(), "minQuantity")

  private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "images")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "priority")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "promoNotApplicable")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "descriptionKey")

  /**
   * javaObjectType gives the boxed Double, because a generic type argument cannot be a primitive.
   */
  private val nullableMapOfStringDoubleAdapter: JsonAdapter<Map<String, Double>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Double::class.javaObjectType), emptySet(), "discounts")

  @Volatile
  private var constructorRef: Constructor<UserProductExtra>? = null

  /**
   * The capacity of 38 equals the length of "GeneratedJsonAdapter(UserProductExtra)": 21 + 16 + 1.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("UserProductExtra").append(')') }

  override fun fromJson(reader: JsonReader): UserProductExtra {
    // These starting values reach the constructor only when their key is absent, and then the set
    // mask bit makes it use the declared default instead.
    var minQuantity: Double? = 0.0
    var maxQuantity: Double? = 0.0
    var images: Map<String, String>? = null
    var priority: Int? = 0
    var averagePrice: Double? = 0.0
    var defaultQuantity: Double? = 0.0
    var promoNotApplicable: Boolean? = false
    var descriptionKey: String? = null
    var detailsTitleKey: String? = null
    var listUptitleKey: String? = null
    var discounts: Map<String, Double>? = null
    // All bits start set; reading key i clears bit i, so a set bit marks a key missing from the
    // JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key is read again and overwrites the earlier value; its bit is already cleared.
      when (reader.selectName(this.options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // Non-nullable properties reject an explicit JSON null by throwing, rather than falling
          // back to the default.
          minQuantity = doubleAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("minQuantity", "min", reader)
          // Clears bit 0; for example, 0xfffffffd below clears bit 1 for max.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          maxQuantity = doubleAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("maxQuantity", "max", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          images = mapOfStringStringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("images", "images", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          priority = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("priority", "priority",
              reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          averagePrice = doubleAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("averagePrice", "averagePrice", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          defaultQuantity = doubleAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("defaultQuantity", "defaultAmount", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          promoNotApplicable = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("promoNotApplicable", "voucherDisabled", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          // The nullable properties accept JSON null and still clear their bit, so null replaces
          // the default.
          descriptionKey = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          detailsTitleKey = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          listUptitleKey = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          discounts = nullableMapOfStringDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffff800 has the low 11 bits clear, meaning every key was present. If, say, only min and
    // max appeared, mask0 is 0xfffffffc and the reflective path runs.
    return if (mask0 == 0xfffff800.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      UserProductExtra(
        minQuantity = minQuantity!!,
        maxQuantity = maxQuantity!!,
        images = images!!,
        priority = priority!!,
        averagePrice = averagePrice!!,
        defaultQuantity = defaultQuantity!!,
        promoNotApplicable = promoNotApplicable!!,
        descriptionKey = descriptionKey,
        detailsTitleKey = detailsTitleKey,
        listUptitleKey = listUptitleKey,
        discounts = discounts
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (lookup cached)
      val localConstructor: Constructor<UserProductExtra> = this.constructorRef ?:
          UserProductExtra::class.java.getDeclaredConstructor(Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType, Map::class.java, Int::class.javaPrimitiveType,
          Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
          String::class.java, Map::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The arguments follow the synthetic constructor's order: the 11 properties, then mask0,
      // whose set bits select defaults, then the marker, passed as null.
      localConstructor.newInstance(
          minQuantity,
          maxQuantity,
          images,
          priority,
          averagePrice,
          defaultQuantity,
          promoNotApplicable,
          descriptionKey,
          detailsTitleKey,
          listUptitleKey,
          discounts,
          mask0,
          null
      )
    }
  }

  /**
   * A null value is rejected because this adapter always writes an object; nullSafe() wraps it to
   * write JSON null instead.
   */
  override fun toJson(writer: JsonWriter, value_: UserProductExtra?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written even when a nullable property is null, using the same JSON names that
    // fromJson accepts, so the output reads back in.
    writer.beginObject()
    writer.name("min")
    this.doubleAdapter.toJson(writer, value_.minQuantity)
    writer.name("max")
    this.doubleAdapter.toJson(writer, value_.maxQuantity)
    writer.name("images")
    this.mapOfStringStringAdapter.toJson(writer, value_.images)
    writer.name("priority")
    this.intAdapter.toJson(writer, value_.priority)
    writer.name("averagePrice")
    this.doubleAdapter.toJson(writer, value_.averagePrice)
    writer.name("defaultAmount")
    this.doubleAdapter.toJson(writer, value_.defaultQuantity)
    writer.name("voucherDisabled")
    this.booleanAdapter.toJson(writer, value_.promoNotApplicable)
    writer.name("description")
    this.nullableStringAdapter.toJson(writer, value_.descriptionKey)
    writer.name("detailsTitle")
    this.nullableStringAdapter.toJson(writer, value_.detailsTitleKey)
    writer.name("listUptitle")
    this.nullableStringAdapter.toJson(writer, value_.listUptitleKey)
    writer.name("discounts")
    this.nullableMapOfStringDoubleAdapter.toJson(writer, value_.discounts)
    writer.endObject()
  }
}
