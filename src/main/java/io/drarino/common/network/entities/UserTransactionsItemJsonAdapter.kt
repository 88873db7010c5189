/*
 * Converts between JSON objects and UserTransactionsItem values with Moshi, using the same scheme
 * as the adapter for UserTransactionsExtra. A name table gives each key an index, and each decoded
 * key clears its bit in an int mask. The mask then chooses between the public constructor and a
 * cached defaults constructor. The nested extra object goes to a delegate adapter that Moshi
 * resolves for UserTransactionsExtra. toJson refuses null and writes all seven fields in table
 * order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Generated Moshi adapter for [io.drarino.common.network.entities.UserTransactionsItem].
 */
class UserTransactionsItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserTransactionsItem>() {

    @Volatile private var constructorRef: Constructor<UserTransactionsItem>? = null

    /**
     * Index n here is bit n of the mask and parameter n of the constructor, so these three orders
     * must stay aligned.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "txItemId",
        "productId",
        "amount",
        "txSide",
        "txType",
        "updatedAt",
        "extra"
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "txItemId")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "amount")

    /**
     * The enum-typed txType is delegated to whatever adapter Moshi resolves for
     * UserTransactionsType, so that adapter decides which JSON values are accepted.
     */
    private val nullableUserTransactionsTypeAdapter: JsonAdapter<UserTransactionsType?> =
        moshi.adapter(UserTransactionsType::class.java, emptySet(), "txType")

    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "updatedAt")

    /**
     * Nested extra objects go through the adapter registered for UserTransactionsExtra on this
     * Moshi instance.
     */
    private val nullableUserTransactionsExtraAdapter: JsonAdapter<UserTransactionsExtra?> =
        moshi.adapter(UserTransactionsExtra::class.java, emptySet(), "extra")

    /**
     * 42 is the exact length of the result: a 21-character prefix, the 20-character class name and
     * a closing parenthesis.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("UserTransactionsItem").append(')')
    }

    override fun fromJson(reader: JsonReader): UserTransactionsItem {
        // Only the low 7 bits track keys; the other 25 bits stay set throughout.
        var mask = -1
        var txItemId: String? = null
        var productId: String? = null
        var amount: Double? = null
        var txSide: String? = null
        var txType: UserTransactionsType? = null
        var updatedAt: Long? = null
        var extra: UserTransactionsExtra? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown name is skipped together with its full value, nested content
                    // included.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    txItemId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFE.toInt() // clear bit 0
                }
                1 -> {
                    productId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFD.toInt() // clear bit 1
                }
                2 -> {
                    amount = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFB.toInt() // clear bit 2
                }
                3 -> {
                    txSide = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFF7.toInt() // clear bit 3
                }
                4 -> {
                    txType = nullableUserTransactionsTypeAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFEF.toInt() // clear bit 4
                }
                5 -> {
                    updatedAt = nullableLongAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFDF.toInt() // clear bit 5
                }
                6 -> {
                    extra = nullableUserTransactionsExtraAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFBF.toInt() // clear bit 6
                }
            }
        }
        reader.endObject()

        // If mask equals 0xFFFFFF80 (i.e. all known bits cleared), we can use the public constructor.
        if (mask == 0xFFFFFF80.toInt()) {
            // Example: a body with all seven keys, even if some values are null, gives -1 with
            // bits 0 to 6 cleared, which is 0xFFFFFF80. Leaving out updatedAt keeps bit 5 set
            // (0xFFFFFFA0), so decoding takes the reflective branch.
            return UserTransactionsItem(
                txItemId,
                productId,
                amount,
                txSide,
                txType,
                updatedAt,
                extra
            )
        } else {
            // The type list repeats the seven declared parameter types in order, then the int mask
            // and the marker. Integer.TYPE is the primitive int. Together these identify Kotlin's
            // synthetic defaults constructor.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<UserTransactionsItem> = this.constructorRef
                ?: UserTransactionsItem::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Double::class.javaObjectType,
                    String::class.java,
                    UserTransactionsType::class.java,
                    Long::class.javaObjectType,
                    UserTransactionsExtra::class.java,
                    Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { ctor ->
                    this.constructorRef = ctor
                }

            // Set bits make the constructor use the declared defaults for those parameters; the
            // final null fills the marker slot.
            return localConstructor.newInstance(
                txItemId,
                productId,
                amount,
                txSide,
                txType,
                updatedAt,
                extra,
                mask,
                null
            )
        }
    }

    /**
     * Null values are refused; wrapping with nullSafe() lets JSON null be written.
     */
    override fun toJson(writer: JsonWriter, value_: UserTransactionsItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()

        // Names are written in table order. Whether a null value is written depends on the
        // writer's serializeNulls setting.
        writer.name("txItemId")
        nullableStringAdapter.toJson(writer, value_.txItemId)

        writer.name("productId")
        nullableStringAdapter.toJson(writer, value_.productId)

        writer.name("amount")
        nullableDoubleAdapter.toJson(writer, value_.amount)

        writer.name("txSide")
        nullableStringAdapter.toJson(writer, value_.txSide)

        writer.name("txType")
        nullableUserTransactionsTypeAdapter.toJson(writer, value_.txType)

        writer.name("updatedAt")
        nullableLongAdapter.toJson(writer, value_.updatedAt)

        writer.name("extra")
        // The nested extra object is written by its delegate adapter.
        nullableUserTransactionsExtraAdapter.toJson(writer, value_.extra)

        writer.endObject()
    }
}
