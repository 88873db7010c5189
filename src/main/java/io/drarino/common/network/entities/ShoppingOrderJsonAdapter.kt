/*
 * Converts ShoppingOrder objects to and from JSON objects with thirteen fixed keys, handing each
 * value to a per-type Moshi adapter fetched once in the constructor. fromJson reads keys in any
 * order into locals and records in a bit mask which defaulted parameters were seen. It then builds
 * the object with the normal constructor, or with a cached reflective constructor that fills the
 * unseen ones with their defaults. toJson writes all thirteen keys in a fixed order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ShoppingOrderJsonAdapter(moshi: Moshi) : JsonAdapter<ShoppingOrder>() {
    /**
     * selectName returns the position of a key in this list, so orderId is 0 and updatedAt is 12;
     * the when branches and the mask bit positions both depend on this order, so all three must
     * change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("orderId", "status", "vendorOrderId",
        "vendorPlaceId", "vendor", "items", "userId", "fuelingId", "totalCost", "itemsQuantity",
        "failedReason", "createdAt", "updatedAt")

    /**
     * Serves orderId and status, which reject null; the last argument only labels errors.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "orderId")

    /**
     * Shared by the six nullable string fields; a JSON null becomes a Kotlin null rather than an
     * error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "vendorOrderId")

    private val listOfShoppingOrderItemAdapter: JsonAdapter<List<ShoppingOrderItem>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ShoppingOrderItem::class.java),
        emptySet(), "items")

    /**
     * javaObjectType asks for the boxed Double so that null can be carried; the Int and Long
     * adapters below do the same.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
        emptySet(), "totalCost")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "itemsQuantity")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "createdAt")

    /**
     * Lazily filled cache of the reflective defaults constructor, read in fromJson.
     */
    @Volatile
    private var constructorRef: Constructor<ShoppingOrder>? = null

    /**
     * Capacity 35 is the exact length: 21 characters for the prefix, 13 for the name and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("ShoppingOrder").append(')')
    }

    override fun fromJson(reader: JsonReader): ShoppingOrder? {
        var orderId: String? = null
        var status: String? = null
        var vendorOrderId: String? = null
        var vendorPlaceId: String? = null
        var vendor: String? = null
        var items: List<ShoppingOrderItem>? = null
        var userId: String? = null
        var fuelingId: String? = null
        var totalCost: Double? = null
        var itemsQuantity: Int? = null
        var failedReason: String? = null
        var createdAt: Long? = null
        var updatedAt: Long? = null
        // Every bit starts at 1, and reading a defaulted property clears the bit at its parameter
        // position, so a bit still set afterward means that key never appeared. Bits 0, 1 and 5
        // (orderId, status, items) are never cleared because those parameters have no defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1 and are skipped with their values.
            when (reader.selectName(options)) {
            -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                reader.skipValue()
            }
            0 -> {
                // An explicit JSON null throws a JsonDataException here, while an absent key is
                // reported later by missingProperty.
                orderId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orderId",
                    "orderId", reader)
            }
            1 -> {
                status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                    "status", reader)
            }
            2 -> {
                vendorOrderId = nullableStringAdapter.fromJson(reader)
                // An explicit JSON null still clears the bit, so the constructor receives null
                // rather than the default; only a missing key gets the default. Here 0xfffffffb
                // clears bit 2.
                mask0 = mask0 and 0xfffffffb.toInt()
            }
            3 -> {
                vendorPlaceId = nullableStringAdapter.fromJson(reader)
                mask0 = mask0 and 0xfffffff7.toInt()
            }
            4 -> {
                vendor = nullableStringAdapter.fromJson(reader)
                mask0 = mask0 and 0xffffffef.toInt()
            }
            // No mask update, since items has no default and must be present.
            5 -> items = listOfShoppingOrderItemAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("items", "items", reader)
            6 -> {
                userId = nullableStringAdapter.fromJson(reader)
                mask0 = mask0 and 0xffffffbf.toInt()
            }
            7 -> {
                fuelingId = nullableStringAdapter.fromJson(reader)
                mask0 = mask0 and 0xffffff7f.toInt()
            }
            8 -> {
                totalCost = nullableDoubleAdapter.fromJson(reader)
                mask0 = mask0 and 0xfffffeff.toInt()
            }
            9 -> {
                itemsQuantity = nullableIntAdapter.fromJson(reader)
                mask0 = mask0 and 0xfffffdff.toInt()
            }
            10 -> {
                failedReason = nullableStringAdapter.fromJson(reader)
                mask0 = mask0 and 0xfffffbff.toInt()
            }
            11 -> {
                createdAt = nullableLongAdapter.fromJson(reader)
                mask0 = mask0 and 0xfffff7ff.toInt()
            }
            12 -> {
                updatedAt = nullableLongAdapter.fromJson(reader)
                mask0 = mask0 and 0xffffefff.toInt()
            }
            }
        }
        reader.endObject()
        // 0xffffe023 keeps bits 0, 1 and 5 set and has bits 2 to 4 and 6 to 12 cleared, so
        // equality means all ten defaulted keys were read. Example: a payload missing only
        // updatedAt leaves bit 12 set, giving 0xfffff023, and takes the reflective branch.
        return if (mask0 == 0xffffe023.toInt()) {
            // All parameters with defaults are provided.
            ShoppingOrder(
                orderId = orderId ?: throw Util.missingProperty("orderId", "orderId", reader),
                status = status ?: throw Util.missingProperty("status", "status", reader),
                vendorOrderId = vendorOrderId,
                vendorPlaceId = vendorPlaceId,
                vendor = vendor,
                items = items ?: throw Util.missingProperty("items", "items", reader),
                userId = userId,
                fuelingId = fuelingId,
                totalCost = totalCost,
                itemsQuantity = itemsQuantity,
                failedReason = failedReason,
                createdAt = createdAt,
                updatedAt = updatedAt
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ShoppingOrder> = this.constructorRef ?:
                ShoppingOrder::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java, String::class.java, String::class.java, String::class.java,
                        List::class.java, String::class.java, String::class.java, Double::class.javaObjectType,
                        Int::class.javaObjectType, String::class.java, Long::class.javaObjectType,
                        Long::class.javaObjectType, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    // The lookup runs only while the cache is empty; concurrent first calls may
                    // each do it, which just repeats the work.
                    this.constructorRef = it
                }
            // Arguments follow the defaults constructor layout: the thirteen values, the mask
            // whose set bits select defaults, and null for the marker. Absent nullable values
            // arrive as null but are replaced by defaults because their bits remain set, while
            // missing required keys throw before the call.
            localConstructor.newInstance(
                orderId ?: throw Util.missingProperty("orderId", "orderId", reader),
                status ?: throw Util.missingProperty("status", "status", reader),
                vendorOrderId,
                vendorPlaceId,
                vendor,
                items ?: throw Util.missingProperty("items", "items", reader),
                userId,
                fuelingId,
                totalCost,
                itemsQuantity,
                failedReason,
                createdAt,
                updatedAt,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ShoppingOrder?) {
        if (value_ == null) {
            // Null input is refused here; callers wanting null output must wrap the adapter with
            // nullSafe.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written in the same order as options; whether null values appear in the
        // output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("orderId")
        stringAdapter.toJson(writer, value_.orderId)
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("vendorOrderId")
        nullableStringAdapter.toJson(writer, value_.vendorOrderId)
        writer.name("vendorPlaceId")
        nullableStringAdapter.toJson(writer, value_.vendorPlaceId)
        writer.name("vendor")
        nullableStringAdapter.toJson(writer, value_.vendor)
        writer.name("items")
        listOfShoppingOrderItemAdapter.toJson(writer, value_.items)
        writer.name("userId")
        nullableStringAdapter.toJson(writer, value_.userId)
        writer.name("fuelingId")
        nullableStringAdapter.toJson(writer, value_.fuelingId)
        writer.name("totalCost")
        nullableDoubleAdapter.toJson(writer, value_.totalCost)
        writer.name("itemsQuantity")
        nullableIntAdapter.toJson(writer, value_.itemsQuantity)
        writer.name("failedReason")
        nullableStringAdapter.toJson(writer, value_.failedReason)
        writer.name("createdAt")
        nullableLongAdapter.toJson(writer, value_.createdAt)
        writer.name("updatedAt")
        nullableLongAdapter.toJson(writer, value_.updatedAt)
        writer.endObject()
    }
}
