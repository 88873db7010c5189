/*
 * Converts UserFuelStorageItem to and from JSON with Moshi. fromJson reads the object's keys in
 * any order into eight locals, matched by their position in options, and skips unknown keys. It
 * then builds the item. toJson writes all eight keys in a fixed order. A bit mask records whether
 * digitalLiters, the only constructor parameter with a default, was present. That mask decides
 * between the direct constructor and a reflective defaults constructor cached in constructorRef.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserFuelStorageItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserFuelStorageItem>() {

    @Volatile
    private var constructorRef: Constructor<UserFuelStorageItem>? = null

    /**
     * Order matters: selectName returns the index of the matching name in this list, and the
     * branches 0 to 7 in fromJson depend on it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "userId",
        "fuelType",
        "ownAmount",
        "bonusesAmount",
        "reservedAmount",
        "getAvailableAmount",
        "digitalLiters",
        "locationId"
    )
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "userId"
    )
    /**
     * The boxed Double class is used because every amount field is a nullable Double? rather than
     * a primitive.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(
        Double::class.javaObjectType,
        emptySet(), "ownAmount"
    )
    /**
     * Built from a parameterized type so that Moshi decodes the map values as Double.
     */
    private val nullableMapOfStringDoubleAdapter: JsonAdapter<Map<String, Double>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableMap::class.java, String::class.java,
                Double::class.javaObjectType
            ),
            emptySet(), "digitalLiters"
        )

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("UserFuelStorageItem").append(')')
    }

    override fun fromJson(reader: JsonReader): UserFuelStorageItem {
        var result0: String? = null
        var result1: String? = null
        var result2: Double? = null
        var result3: Double? = null
        var result4: Double? = null
        var result5: Double? = null
        var result6: Map<String, Double>? = null
        var result7: String? = null
        // Bit i stands for constructor parameter i, and a set bit tells the defaults constructor
        // to use that parameter's default. Only bit 6 (0x40, digitalLiters) is ever cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value has to be skipped as well; otherwise the next hasNext and
                    // selectName would start at the unread value instead of a name.
                    reader.skipValue()
                }
                0 -> {
                    result0 = nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    result1 = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    result2 = nullableDoubleAdapter.fromJson(reader)
                }
                3 -> {
                    result3 = nullableDoubleAdapter.fromJson(reader)
                }
                4 -> {
                    result4 = nullableDoubleAdapter.fromJson(reader)
                }
                5 -> {
                    result5 = nullableDoubleAdapter.fromJson(reader)
                }
                6 -> {
                    result6 = nullableMapOfStringDoubleAdapter.fromJson(reader)
                    // Bit 6 is cleared even when the JSON value is null, so an explicit null stays
                    // null instead of becoming the default mapOf().
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    result7 = nullableStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFBF is -1 with only bit 6 cleared, meaning digitalLiters was present. Example: an
        // object without digitalLiters leaves mask0 at -1, so the else branch runs and the item
        // gets the empty default map. Other missing keys just stay null in both branches.
        if (mask0 == 0xFFFFFFBF.toInt()) {
            // All parameters with defaults are seen, invoke the constructor directly
            return UserFuelStorageItem(
                result0,
                result1,
                result2,
                result3,
                result4,
                result5,
                result6,
                result7
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<UserFuelStorageItem> =
                this.constructorRef ?: UserFuelStorageItem::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Double::class.javaObjectType,
                    Double::class.javaObjectType,
                    Double::class.javaObjectType,
                    Double::class.javaObjectType,
                    Map::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    this.constructorRef = it
                    it
                }
            // The trailing mask and null fill the synthetic constructor's extra Int and marker
            // parameters. With bit 6 set, the null passed for digitalLiters is replaced by its
            // default.
            return localConstructor.newInstance(
                result0,
                result1,
                result2,
                result3,
                result4,
                result5,
                result6,
                result7,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: UserFuelStorageItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("userId")
        nullableStringAdapter.toJson(writer, value_.userId)
        writer.name("fuelType")
        nullableStringAdapter.toJson(writer, value_.fuelType)
        writer.name("ownAmount")
        nullableDoubleAdapter.toJson(writer, value_.ownAmount)
        writer.name("bonusesAmount")
        nullableDoubleAdapter.toJson(writer, value_.bonusesAmount)
        writer.name("reservedAmount")
        nullableDoubleAdapter.toJson(writer, value_.reservedAmount)
        writer.name("getAvailableAmount")
        // Written under getAvailableAmount so that fromJson can read the output back into
        // availableAmount.
        nullableDoubleAdapter.toJson(writer, value_.availableAmount)
        writer.name("digitalLiters")
        nullableMapOfStringDoubleAdapter.toJson(writer, value_.digitalLiters)
        writer.name("locationId")
        nullableStringAdapter.toJson(writer, value_.locationId)
        writer.endObject()
    }
}
