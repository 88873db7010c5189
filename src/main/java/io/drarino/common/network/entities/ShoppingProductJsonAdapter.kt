/*
 * Converts ShoppingProduct to and from a JSON object. Reading fills one nullable local per
 * property by matching each key against options and ignores unknown keys. It then builds the
 * product and throws if a required field is still null. Writing emits all twelve keys in a fixed
 * order. The typed adapters are resolved once from the supplied Moshi instance and shared by both
 * directions. Nested extra objects are handled by whatever adapter that Moshi instance returns for
 * ShoppingProductExtra.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ShoppingProductJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ShoppingProduct>() {
    /**
     * selectName returns a key's position in this list. The order here must therefore match the
     * when branches 0 to 11 in fromJson, where 0 is productId and 11 is extra.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("productId", "productName",
            "productCategory", "vendorProductId", "vendorPlaceId", "vendor", "unit", "price",
            "createdAt", "updatedAt", "deleted", "extra")

    /**
     * This one non-null String adapter serves productId, productName, productCategory and unit.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "productId")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "vendorProductId")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
            "price")

    /**
     * javaObjectType requests the boxed Long type so the adapter can return null. The Boolean
     * adapter below uses the same approach.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "createdAt")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "deleted")

    private val nullableShoppingProductExtraAdapter: JsonAdapter<ShoppingProductExtra?> =
            moshi.adapter(ShoppingProductExtra::class.java, emptySet(), "extra")

    override fun fromJson(reader: JsonReader): ShoppingProduct {
        // Every local starts as null, even for required fields, so a key missing from the input
        // can be detected after the loop.
        var productId: String? = null
        var productName: String? = null
        var productCategory: String? = null
        var vendorProductId: String? = null
        var vendorPlaceId: String? = null
        var vendor: String? = null
        var unit: String? = null
        var price: Double? = null
        var createdAt: Long? = null
        var updatedAt: Long? = null
        var deleted: Boolean? = null
        var extra: ShoppingProductExtra? = null
        reader.beginObject()
        // If a key appears twice, the later value overwrites the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a required key fails at once with unexpectedNull. A key that is
                // absent fails later, at construction, with missingProperty.
                0 -> productId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("productId", "productId", reader)
                1 -> productName = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("productName", "productName", reader)
                2 -> productCategory = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("productCategory", "productCategory", reader)
                3 -> vendorProductId = nullableStringAdapter.fromJson(reader)
                4 -> vendorPlaceId = nullableStringAdapter.fromJson(reader)
                5 -> vendor = nullableStringAdapter.fromJson(reader)
                6 -> unit = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("unit",
                        "unit", reader)
                7 -> price = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("price",
                        "price", reader)
                8 -> createdAt = nullableLongAdapter.fromJson(reader)
                9 -> updatedAt = nullableLongAdapter.fromJson(reader)
                10 -> deleted = nullableBooleanAdapter.fromJson(reader)
                11 -> extra = nullableShoppingProductExtraAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are consumed together with their whole value, so extra server
                    // fields do not break parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required fields that are still null throw here. For example,
        // {"productId":"a","productName":"b","productCategory":"coffee","unit":"kg"} has no price,
        // so price stays null and missingProperty("price") is thrown.
        return ShoppingProduct(
            productId = productId ?: throw Util.missingProperty("productId", "productId", reader),
            productName = productName ?: throw Util.missingProperty("productName", "productName",
                    reader),
            productCategory = productCategory ?: throw Util.missingProperty("productCategory",
                    "productCategory", reader),
            vendorProductId = vendorProductId,
            vendorPlaceId = vendorPlaceId,
            vendor = vendor,
            unit = unit ?: throw Util.missingProperty("unit", "unit", reader),
            price = price ?: throw Util.missingProperty("price", "price", reader),
            createdAt = createdAt,
            updatedAt = updatedAt,
            deleted = deleted,
            extra = extra
        )
    }

    override fun toJson(writer: JsonWriter, value_: ShoppingProduct?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written in the same order as options. Nullable fields pass through their
        // nullable adapters rather than being omitted by this code.
        writer.beginObject()
        writer.name("productId")
        stringAdapter.toJson(writer, value_.productId)
        writer.name("productName")
        stringAdapter.toJson(writer, value_.productName)
        writer.name("productCategory")
        stringAdapter.toJson(writer, value_.productCategory)
        writer.name("vendorProductId")
        nullableStringAdapter.toJson(writer, value_.vendorProductId)
        writer.name("vendorPlaceId")
        nullableStringAdapter.toJson(writer, value_.vendorPlaceId)
        writer.name("vendor")
        nullableStringAdapter.toJson(writer, value_.vendor)
        writer.name("unit")
        stringAdapter.toJson(writer, value_.unit)
        writer.name("price")
        // price is a non-null Double, so a value always reaches the adapter.
        doubleAdapter.toJson(writer, value_.price)
        writer.name("createdAt")
        nullableLongAdapter.toJson(writer, value_.createdAt)
        writer.name("updatedAt")
        nullableLongAdapter.toJson(writer, value_.updatedAt)
        writer.name("deleted")
        nullableBooleanAdapter.toJson(writer, value_.deleted)
        writer.name("extra")
        // extra is written as a nested object by the resolved ShoppingProductExtra adapter.
        nullableShoppingProductExtraAdapter.toJson(writer, value_.extra)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ShoppingProduct)"
}
