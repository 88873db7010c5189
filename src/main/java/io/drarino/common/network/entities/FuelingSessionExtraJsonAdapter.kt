/*
 * Converts FuelingSessionExtra to and from a JSON object through Moshi, handing the nested fueling
 * structure and promo objects to their own adapters. Reading collects each known property into a
 * local and clears one bit of a mask for each property seen. When all eight were seen, it calls
 * the primary constructor directly. Otherwise it calls the Kotlin synthetic defaults constructor
 * reflectively and passes it the mask. Writing emits all eight properties in option order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FuelingSessionExtraJsonAdapter(moshi: Moshi) : JsonAdapter<FuelingSessionExtra>() {
    /**
     * Option index n maps to when branch n and to mask bit n (index 0 to 0x1, index 7 to 0x80), so
     * reordering or adding names must move all three together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("externalPaymentId",
            "estimatedCost",
            "paymentSystem",
            "paymentMethod",
            "errorCode",
            "fuelTypeName",
            "fuelingStructure",
            "promo")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "externalPaymentId")

    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(),
            "estimatedCost")

    private val nullableFuelingSessionExtraInfoAdapter: JsonAdapter<FuelingSessionExtraInfo?> =
            moshi.adapter(FuelingSessionExtraInfo::class.java, emptySet(), "fuelingStructure")

    private val nullableFuelingPromoAdapter: JsonAdapter<FuelingPromo?> = moshi.adapter(FuelingPromo::class.java,
            emptySet(), "promo")

    @Volatile private var constructorRef: Constructor<FuelingSessionExtra>? = null

    /**
     * 41 is the exact result length: 21 for the prefix, 19 for the class name and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("FuelingSessionExtra").append(')')
    }

    override fun fromJson(reader: JsonReader): FuelingSessionExtra {
        // Each cleared bit marks a property read from the JSON; set bits fall back to constructor defaults.
        var mask0: Int = -1
        reader.beginObject()
        var externalPaymentId: String? = null
        var estimatedCost: Double? = null
        var paymentSystem: String? = null
        var paymentMethod: String? = null
        var errorCode: String? = null
        var fuelTypeName: String? = null
        var fuelingStructure: FuelingSessionExtraInfo? = null
        var promo: FuelingPromo? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    externalPaymentId = nullableStringAdapter.fromJson(reader)
                    // An explicit JSON null still clears the bit, because the key was present;
                    // only a missing key keeps the bit set.
                    mask0 = mask0 and 0xfffffffeu.toInt()
                }
                1 -> {
                    estimatedCost = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffdu.toInt()
                }
                2 -> {
                    paymentSystem = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffbu.toInt()
                }
                3 -> {
                    paymentMethod = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7u.toInt()
                }
                4 -> {
                    errorCode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffefu.toInt()
                }
                5 -> {
                    fuelTypeName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdfu.toInt()
                }
                6 -> {
                    fuelingStructure = nullableFuelingSessionExtraInfoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbfu.toInt()
                }
                7 -> {
                    promo = nullableFuelingPromoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7fu.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff00 means bits 0 to 7 are all cleared, so every property appeared. Example: with
        // only externalPaymentId and promo present, mask0 is 0xffffff7e and the reflective branch
        // runs.
        if (mask0 == 0xffffff00.toInt()) {
            return FuelingSessionExtra(
                    externalPaymentId = externalPaymentId,
                    estimatedCost = estimatedCost,
                    paymentSystem = paymentSystem,
                    paymentMethod = paymentMethod,
                    errorCode = errorCode,
                    fuelTypeName = fuelTypeName,
                    fuelingStructure = fuelingStructure,
                    promo = promo
            )
        } else {
            var localConstructor: Constructor<FuelingSessionExtra>? = this.constructorRef
            if (localConstructor == null) {
                // The parameter list mirrors the primary constructor plus the Int mask and the
                // marker class that Kotlin appends to its synthetic defaults constructor; a
                // mismatch makes getDeclaredConstructor throw NoSuchMethodException.
                localConstructor = FuelingSessionExtra::class.java.getDeclaredConstructor(java.lang.String::class.java,
                        java.lang.Double::class.javaObjectType, java.lang.String::class.java,
                        java.lang.String::class.java, java.lang.String::class.java, java.lang.String::class.java,
                        FuelingSessionExtraInfo::class.java, FuelingPromo::class.java, Integer.TYPE,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // The trailing null fills the marker parameter, which Kotlin never reads; the mask
            // tells the constructor which arguments to replace with defaults.
            return localConstructor.newInstance(externalPaymentId, estimatedCost, paymentSystem, paymentMethod,
                    errorCode, fuelTypeName, fuelingStructure, promo, mask0, null)
        }
    }

    /**
     * Unlike fromJson, writing has no mask: every property is written even if it still holds a
     * default, and nested values are written through their own adapters.
     */
    override fun toJson(writer: JsonWriter, value: FuelingSessionExtra?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("externalPaymentId")
        nullableStringAdapter.toJson(writer, value.externalPaymentId)
        writer.name("estimatedCost")
        nullableDoubleAdapter.toJson(writer, value.estimatedCost)
        writer.name("paymentSystem")
        nullableStringAdapter.toJson(writer, value.paymentSystem)
        writer.name("paymentMethod")
        nullableStringAdapter.toJson(writer, value.paymentMethod)
        writer.name("errorCode")
        nullableStringAdapter.toJson(writer, value.errorCode)
        writer.name("fuelTypeName")
        nullableStringAdapter.toJson(writer, value.fuelTypeName)
        writer.name("fuelingStructure")
        nullableFuelingSessionExtraInfoAdapter.toJson(writer, value.fuelingStructure)
        writer.name("promo")
        nullableFuelingPromoAdapter.toJson(writer, value.promo)
        writer.endObject()
    }
}
