/*
 * Deserializes UserCardBindings from JSON with Moshi and serializes it back. Because cardBindings
 * has a default, fromJson records in a bit mask whether the key was seen. It then picks either the
 * ordinary constructor or a reflected synthetic one that applies defaults. That reflected
 * constructor is looked up once and cached in constructorRef.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserCardBindingsJsonAdapter(moshi: Moshi) : JsonAdapter<UserCardBindings>() {
    /**
     * Volatile, so a constructor cached by one thread is visible to others. A race between threads
     * only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<UserCardBindings>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("cardBindings")

    private val nullableListOfPaymentOptionCardBindingAdapter:
            JsonAdapter<List<PaymentOptionCardBinding>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            PaymentOptionCardBinding::class.java), emptySet(), "cardBindings")

    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("UserCardBindings").append(')') }

    override fun fromJson(reader: JsonReader): UserCardBindings {
        var cardBindings: List<PaymentOptionCardBinding>? = null
        // All bits set means no property has been seen yet. Bit 0 is cleared once cardBindings is
        // read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // Unlike a required field, a JSON null is stored as-is and still counts as
                    // present.
                    cardBindings = nullableListOfPaymentOptionCardBindingAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -2 is -1 with bit 0 cleared, meaning the key appeared. No default is needed, so the
        // plain constructor is enough.
        if (mask0 == -2) {
            return UserCardBindings(
                    cardBindings = cardBindings
                        )
        }
        // Missing properties fall back to their defaults through the synthetic constructor.
        val localConstructor: Constructor<UserCardBindings> = this.constructorRef
                ?: UserCardBindings::class.java.getDeclaredConstructor(List::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
        // With mask0 still -1, bit 0 tells the synthetic constructor to use the default for
        // cardBindings. The trailing null fills the marker parameter.
        return localConstructor.newInstance(cardBindings, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: UserCardBindings?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cardBindings")
        nullableListOfPaymentOptionCardBindingAdapter.toJson(writer, value_.cardBindings)
        writer.endObject()
    }
}
