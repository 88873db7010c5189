/*
 * Converts between JSON objects and UserTransactionsExtra values using Moshi's streaming reader
 * and writer. fromJson matches each key against a fixed name table and decodes its value with one
 * of three delegate adapters, chosen by field type. It also clears one bit of an int mask for
 * every known key it reads. When all 25 keys were present it calls the public constructor
 * directly. Otherwise it looks up Kotlin's default-arguments constructor once by reflection,
 * caches it, and passes the mask so that absent fields take their declared defaults. toJson
 * refuses a null value and writes all 25 names in the same fixed order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Generated Moshi adapter for [io.drarino.common.network.entities.UserTransactionsExtra].
 *
 * Handles these JSON fields:
 * - gasStationAddress
 * - gasStationName
 * - gasPumpNumber
 * - gasPumpId
 * - gasStationId
 * - receiptUrl
 * - price
 * - totalAmount
 * - promoId
 * - cardNumberPan
 * - latitude
 * - longitude
 * - locationId
 * - fuelType
 * - paymentSystem
 * - paymentMethod
 * - fuelingType
 * - unit
 * - totalCost
 * - totalVendorCost
 * - vendorPrice
 * - items (list<ShoppingOrderItem>)
 * - vendorOrderId
 * - carNumber
 * - comments
 */
class UserTransactionsExtraJsonAdapter(moshi: Moshi) : JsonAdapter<UserTransactionsExtra>() {

    @Volatile private var constructorRef: Constructor<UserTransactionsExtra>? = null

    /**
     * Position in this list is the index that selectName returns and also the bit number cleared
     * in the mask. The entries must therefore stay in the same order as the when branches and the
     * constructor parameters. Inserting a name in the middle would shift every later index and
     * bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "gasStationAddress",
        "gasStationName",
        "gasPumpNumber",
        "gasPumpId",
        "gasStationId",
        "receiptUrl",
        "price",
        "totalAmount",
        "promoId",
        "cardNumberPan",
        "latitude",
        "longitude",
        "locationId",
        "fuelType",
        "paymentSystem",
        "paymentMethod",
        "fuelingType",
        "unit",
        "totalCost",
        "totalVendorCost",
        "vendorPrice",
        "items",
        "vendorOrderId",
        "carNumber",
        "comments"
    )

    /**
     * One adapter is shared by all 17 String fields; the field name passed is only the first field
     * it serves.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "gasStationAddress")

    /**
     * javaObjectType asks for the boxed Double type, which matches the seven nullable Double?
     * fields that share this adapter.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "price")

    /**
     * Built from the parameterized type List<ShoppingOrderItem>, so each element is decoded by
     * whatever adapter Moshi supplies for ShoppingOrderItem.
     */
    private val nullableListOfShoppingOrderItemAdapter: JsonAdapter<List<ShoppingOrderItem>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                ShoppingOrderItem::class.java
            ),
            emptySet(),
            "items"
        )

    /**
     * Capacity 43 is the exact length of the result: a 21-character prefix, the 21-character class
     * name and one closing parenthesis.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("UserTransactionsExtra").append(')')
    }

    override fun fromJson(reader: JsonReader): UserTransactionsExtra {
        // Starts with all 32 bits set. Bit n is cleared when the key at options index n is read,
        // so any set bit among the low 25 means that key never appeared.
        var mask = -1
        // Every local starts as null, so a missing key leaves null here. The mask, not this null,
        // decides whether the class default is used.
        var gasStationAddress: String? = null
        var gasStationName: String? = null
        var gasPumpNumber: String? = null
        var gasPumpId: String? = null
        var gasStationId: String? = null
        var receiptUrl: String? = null
        var price: Double? = null
        var totalAmount: Double? = null
        var promoId: String? = null
        var cardNumberPan: String? = null
        var latitude: Double? = null
        var longitude: Double? = null
        var locationId: String? = null
        var fuelType: String? = null
        var paymentSystem: String? = null
        var paymentMethod: String? = null
        var fuelingType: String? = null
        var unit: String? = null
        var totalCost: Double? = null
        var totalVendorCost: Double? = null
        var vendorPrice: Double? = null
        var items: List<ShoppingOrderItem>? = null
        var vendorOrderId: String? = null
        var carNumber: String? = null
        var comments: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Returns the options index of the current name, or -1 for a name not in the table.
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is dropped together with its whole value, including nested
                    // objects or arrays, so extra fields do not stop decoding.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A repeated key is decoded again and its later value wins, and clearing a bit
                    // that is already clear changes nothing. A JSON null is stored as null and
                    // still clears the bit, so an explicit null overrides the declared default.
                    gasStationAddress = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    gasStationName = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    gasPumpNumber = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    gasPumpId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFF7.toInt()
                }
                4 -> {
                    gasStationId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFEF.toInt()
                }
                5 -> {
                    receiptUrl = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFDF.toInt()
                }
                6 -> {
                    // Example: a body that holds only price gives mask = -1 and 0xFFFFFFBF =
                    // 0xFFFFFFBF. That fails the all-present test below and sends decoding to the
                    // defaults constructor.
                    price = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFBF.toInt()
                }
                7 -> {
                    totalAmount = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFF7F.toInt()
                }
                8 -> {
                    promoId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFEFF.toInt()
                }
                9 -> {
                    cardNumberPan = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFDFF.toInt()
                }
                10 -> {
                    latitude = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFBFF.toInt()
                }
                11 -> {
                    longitude = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0xFFFFF7FF.toInt()
                }
                12 -> {
                    locationId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFEFFF.toInt()
                }
                13 -> {
                    fuelType = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFDFFF.toInt()
                }
                14 -> {
                    paymentSystem = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFBFFF.toInt()
                }
                15 -> {
                    paymentMethod = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFF7FFF.toInt()
                }
                16 -> {
                    fuelingType = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFEFFFF.toInt()
                }
                17 -> {
                    unit = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFDFFFF.toInt()
                }
                18 -> {
                    totalCost = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0xFFFBFFFF.toInt()
                }
                19 -> {
                    totalVendorCost = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0xFFF7FFFF.toInt()
                }
                20 -> {
                    vendorPrice = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0xFFEFFFFF.toInt()
                }
                21 -> {
                    items = nullableListOfShoppingOrderItemAdapter.fromJson(reader)
                    mask = mask and 0xFFDFFFFF.toInt()
                }
                22 -> {
                    vendorOrderId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFBFFFFF.toInt()
                }
                23 -> {
                    carNumber = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFF7FFFFF.toInt()
                }
                24 -> {
                    comments = nullableStringAdapter.fromJson(reader)
                    // Index 24 clears the highest of the 25 bits in use; bits 25 to 31 are never
                    // touched.
                    mask = mask and 0xFEFFFFFF.toInt()
                }
            }
        }
        // The loop has consumed every name and value, so the reader is at the closing brace that
        // endObject expects.
        reader.endObject()

        // Create the object (positional args in the same order as data class)
        if (mask == 0xFE000000.toInt()) {
            // Reached only when all 25 keys were read, leaving the low 25 bits clear and the
            // untouched top 7 bits set, which gives 0xFE000000. The arguments must follow the
            // primary constructor's declaration order.
            return UserTransactionsExtra(
                gasStationAddress,
                gasStationName,
                gasPumpNumber,
                gasPumpId,
                gasStationId,
                receiptUrl,
                price,
                totalAmount,
                promoId,
                cardNumberPan,
                latitude,
                longitude,
                locationId,
                fuelType,
                paymentSystem,
                paymentMethod,
                fuelingType,
                unit,
                totalCost,
                totalVendorCost,
                vendorPrice,
                items,
                vendorOrderId,
                carNumber,
                comments
            )
        } else {
            // Kotlin compiles a constructor with default values into an extra synthetic
            // constructor. It takes every parameter, then an int bitmask of which defaults to
            // apply, then a DefaultConstructorMarker. The type list below must match the declared
            // parameter types in order, with boxed Double for the nullable numbers.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<UserTransactionsExtra> = this.constructorRef
                ?: UserTransactionsExtra::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Double::class.javaObjectType,
                    Double::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    Double::class.javaObjectType,
                    Double::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Double::class.javaObjectType,
                    Double::class.javaObjectType,
                    Double::class.javaObjectType,
                    List::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { ctor ->
                    this.constructorRef = ctor
                }

            // The mask is passed unchanged. Each set bit among the low 25 makes the constructor
            // substitute that parameter's declared default and ignore the null passed here. The
            // trailing null fills the marker slot.
            return localConstructor.newInstance(
                gasStationAddress,
                gasStationName,
                gasPumpNumber,
                gasPumpId,
                gasStationId,
                receiptUrl,
                price,
                totalAmount,
                promoId,
                cardNumberPan,
                latitude,
                longitude,
                locationId,
                fuelType,
                paymentSystem,
                paymentMethod,
                fuelingType,
                unit,
                totalCost,
                totalVendorCost,
                vendorPrice,
                items,
                vendorOrderId,
                carNumber,
                comments,
                mask,
                null
            )
        }
    }

    /**
     * Refusing null keeps the property reads below valid; a caller that needs JSON null output
     * wraps this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: UserTransactionsExtra?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()

        // Every field is written in options order. Whether a null-valued name actually appears
        // depends on the writer's serializeNulls setting.
        writer.name("gasStationAddress")
        nullableStringAdapter.toJson(writer, value_.gasStationAddress)

        writer.name("gasStationName")
        nullableStringAdapter.toJson(writer, value_.gasStationName)

        writer.name("gasPumpNumber")
        nullableStringAdapter.toJson(writer, value_.gasPumpNumber)

        writer.name("gasPumpId")
        nullableStringAdapter.toJson(writer, value_.gasPumpId)

        writer.name("gasStationId")
        nullableStringAdapter.toJson(writer, value_.gasStationId)

        writer.name("receiptUrl")
        nullableStringAdapter.toJson(writer, value_.receiptUrl)

        writer.name("price")
        nullableDoubleAdapter.toJson(writer, value_.price)

        writer.name("totalAmount")
        nullableDoubleAdapter.toJson(writer, value_.totalAmount)

        writer.name("promoId")
        nullableStringAdapter.toJson(writer, value_.promoId)

        writer.name("cardNumberPan")
        nullableStringAdapter.toJson(writer, value_.cardNumberPan)

        writer.name("latitude")
        nullableDoubleAdapter.toJson(writer, value_.latitude)

        writer.name("longitude")
        nullableDoubleAdapter.toJson(writer, value_.longitude)

        writer.name("locationId")
        nullableStringAdapter.toJson(writer, value_.locationId)

        writer.name("fuelType")
        nullableStringAdapter.toJson(writer, value_.fuelType)

        writer.name("paymentSystem")
        nullableStringAdapter.toJson(writer, value_.paymentSystem)

        writer.name("paymentMethod")
        nullableStringAdapter.toJson(writer, value_.paymentMethod)

        writer.name("fuelingType")
        nullableStringAdapter.toJson(writer, value_.fuelingType)

        writer.name("unit")
        nullableStringAdapter.toJson(writer, value_.unit)

        writer.name("totalCost")
        nullableDoubleAdapter.toJson(writer, value_.totalCost)

        writer.name("totalVendorCost")
        nullableDoubleAdapter.toJson(writer, value_.totalVendorCost)

        writer.name("vendorPrice")
        nullableDoubleAdapter.toJson(writer, value_.vendorPrice)

        writer.name("items")
        // The list adapter writes a JSON array, with each element written by the ShoppingOrderItem
        // adapter.
        nullableListOfShoppingOrderItemAdapter.toJson(writer, value_.items)

        writer.name("vendorOrderId")
        nullableStringAdapter.toJson(writer, value_.vendorOrderId)

        writer.name("carNumber")
        nullableStringAdapter.toJson(writer, value_.carNumber)

        writer.name("comments")
        nullableStringAdapter.toJson(writer, value_.comments)

        writer.endObject()
    }
}
