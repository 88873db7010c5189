/*
 * Converts UserProductSKU to and from a JSON object whose keys skuId, skuType, quantity and extra
 * map to id, type, quantity and extra. fromJson collects the values into locals, rejects JSON null
 * for the three non-nullable ones, and tracks in mask0 which defaultable keys appeared. When
 * skuType, quantity and extra all appeared, it calls the constructor directly. Otherwise it
 * reflectively calls the defaults constructor, cached in constructorRef, so absent properties get
 * their declared defaults. A missing skuId fails in both branches. toJson writes all four keys in
 * order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class UserProductSKUJsonAdapter(moshi: Moshi) : JsonAdapter<UserProductSKU>() {
    private val options: JsonReader.Options =
            JsonReader.Options.of("skuId", "skuType", "quantity", "extra")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")
    private val userProductSKUTypeAdapter: JsonAdapter<UserProductSKUType> =
            moshi.adapter(UserProductSKUType::class.java, emptySet(), "type")
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
            "quantity")
    private val nullableUserProductSKUExtraAdapter: JsonAdapter<UserProductSKUExtra?> =
            moshi.adapter(UserProductSKUExtra::class.java, emptySet(), "extra")

    @Volatile
    private var constructorRef: Constructor<UserProductSKU>? = null

    override fun fromJson(reader: JsonReader): UserProductSKU {
        var id: String? = null
        var type: UserProductSKUType? = null
        // This placeholder is passed on only when the key is missing; in that case bit 2 stays set
        // and the defaults constructor supplies the value instead.
        var quantity: Double? = 0.0
        var extra: UserProductSKUExtra? = null
        // id has no bit, so bit 0 is never cleared, while skuType, quantity and extra clear bits
        // 1, 2 and 3.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    // Only a JSON null reaches this check; an absent key leaves id null until the
                    // missingProperty check after the loop.
                    if (id == null) {
                        throw Util.unexpectedNull("id", "skuId", reader)
                    }
                }
                1 -> {
                    type = userProductSKUTypeAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "skuType", reader)
                    }
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    quantity = doubleAdapter.fromJson(reader)
                    if (quantity == null) {
                        throw Util.unexpectedNull("quantity", "quantity", reader)
                    }
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    extra = nullableUserProductSKUExtraAdapter.fromJson(reader)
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
        // 0xfffffff1 means bits 1 to 3 were cleared while bit 0 stayed set; for example, a missing
        // extra leaves bit 3 set, giving 0xfffffff9 and the reflective branch.
        return if (mask0 == 0xfffffff1.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            UserProductSKU(
                    id = id ?: throw Util.missingProperty("id", "skuId", reader),
                    type = type!!,
                    quantity = quantity!!,
                    extra = extra
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<UserProductSKU> =
                    this.constructorRef ?:
                            UserProductSKU::class.java.getDeclaredConstructor(String::class.java,
                            UserProductSKUType::class.java, Double::class.javaPrimitiveType,
                            UserProductSKUExtra::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER)
                                    .also { this.constructorRef = it }
            localConstructor.newInstance(
                    id ?: throw Util.missingProperty("id", "skuId", reader),
                    type,
                    quantity,
                    extra,
                    mask0,
                    null
            )
        }
    }

    /**
     * Throws on a null root; a null extra goes through the nullable extra adapter as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: UserProductSKU?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("skuId")
        stringAdapter.toJson(writer, value_.id)
        writer.name("skuType")
        userProductSKUTypeAdapter.toJson(writer, value_.type)
        writer.name("quantity")
        doubleAdapter.toJson(writer, value_.quantity)
        writer.name("extra")
        nullableUserProductSKUExtraAdapter.toJson(writer, value_.extra)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(UserProductSKU)"
}
