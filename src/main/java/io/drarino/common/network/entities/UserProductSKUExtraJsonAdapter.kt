/*
 * Reads and writes UserProductSKUExtra as a JSON object with Moshi. fromJson walks the object's
 * keys, matching them by position in options. It stores each matched value in a local and clears
 * that field's bit in mask0. Afterwards it calls the primary constructor when all four keys were
 * seen; otherwise it calls the Kotlin defaults constructor, found by reflection and cached in
 * constructorRef. toJson writes all four keys in a fixed order through the same two value
 * adapters.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class UserProductSKUExtraJsonAdapter(moshi: Moshi) :
        JsonAdapter<UserProductSKUExtra>() {
    /**
     * Key order here fixes the indices selectName returns: 0 discountPercent, 1 voucherText, 2
     * minItemOrderedQuantity, 3 requiredPromoId.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("discountPercent", "voucherText",
            "minItemOrderedQuantity", "requiredPromoId")
    /**
     * This adapter serves both Double fields, and the string adapter below serves both String
     * fields; either yields null for a JSON null.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
            moshi.adapter(Double::class.java, emptySet(), "promoDiscountPercent")
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "promoTextKey")

    /**
     * Filled on the first read that misses a key; volatile so other threads see the cached
     * constructor, though concurrent first reads may each look it up.
     */
    @Volatile
    private var constructorRef: Constructor<UserProductSKUExtra>? = null

    override fun fromJson(reader: JsonReader): UserProductSKUExtra? {
        var promoDiscountPercent: Double? = null
        var promoTextKey: String? = null
        var promoRequiredMinQuantity: Double? = null
        var requiredPromoId: String? = null
        // All bits start set and each key seen clears one bit, bit 0 for discountPercent up to bit
        // 3 for requiredPromoId; a bit still set tells the defaults constructor to use that
        // property's default. A repeated key overwrites the local and clears the same bit again.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    promoDiscountPercent = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    promoTextKey = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    promoRequiredMinQuantity = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    requiredPromoId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: with only discountPercent and requiredPromoId present, mask0 is -1 with bits 0
        // and 3 cleared, 0xfffffff6, which differs from 0xfffffff0, so the reflective branch runs
        // with bits 1 and 2 still set.
        return if (mask0 == 0xfffffff0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            UserProductSKUExtra(
                    promoDiscountPercent,
                    promoTextKey,
                    promoRequiredMinQuantity,
                    requiredPromoId
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<UserProductSKUExtra> =
                    this.constructorRef ?:
                            UserProductSKUExtra::class.java.getDeclaredConstructor(
                            Double::class.javaObjectType,
                            String::class.java,
                            Double::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER)
                                    .also { this.constructorRef = it }
            localConstructor.newInstance(
                    promoDiscountPercent,
                    promoTextKey,
                    promoRequiredMinQuantity,
                    requiredPromoId,
                    mask0,
                    null
            )
        }
    }

    /**
     * A null value throws rather than writing JSON null; the four keys are always written, null
     * fields included.
     */
    override fun toJson(writer: JsonWriter, value_: UserProductSKUExtra?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("discountPercent")
        nullableDoubleAdapter.toJson(writer, value_.promoDiscountPercent)
        writer.name("voucherText")
        nullableStringAdapter.toJson(writer, value_.promoTextKey)
        writer.name("minItemOrderedQuantity")
        nullableDoubleAdapter.toJson(writer, value_.promoRequiredMinQuantity)
        writer.name("requiredPromoId")
        nullableStringAdapter.toJson(writer, value_.requiredPromoId)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(UserProductSKUExtra)"
}
