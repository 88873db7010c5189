/*
 * Converts ShoppingOrderList to and from a JSON object with a single orders key, delegating the
 * list to a Moshi adapter for List of ShoppingOrder. fromJson skips unknown keys and uses bit 0 of
 * a mask to track whether orders appeared. When it did, the plain constructor is used; otherwise a
 * cached reflective defaults constructor supplies the empty-list default.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ShoppingOrderListJsonAdapter(moshi: Moshi) : JsonAdapter<ShoppingOrderList>() {
    private val options: JsonReader.Options = JsonReader.Options.of("orders")

    private val listOfShoppingOrderAdapter: JsonAdapter<List<ShoppingOrder>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ShoppingOrder::class.java),
        emptySet(), "orders")

    @Volatile
    private var constructorRef: Constructor<ShoppingOrderList>? = null

    /**
     * Capacity 39 is the exact length: 21 for the prefix, 17 for the name and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("ShoppingOrderList").append(')')
    }

    override fun fromJson(reader: JsonReader): ShoppingOrderList? {
        var orders: List<ShoppingOrder>? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
            -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                reader.skipValue()
            }
            0 -> {
                // An explicit null throws; a present list clears bit 0.
                orders = listOfShoppingOrderAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("orders", "orders", reader)
                mask0 = mask0 and 0xfffffffe.toInt()
            }
            }
        }
        reader.endObject()
        // Bit 0 cleared means orders was read and is non-null, so the cast succeeds.
        return if (mask0 == 0xfffffffe.toInt()) {
            // All parameters with defaults are provided.
            ShoppingOrderList(
                orders = orders as List<ShoppingOrder>
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ShoppingOrderList> = this.constructorRef ?:
                ShoppingOrderList::class.java.getDeclaredConstructor(List::class.java,
                        Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
                        it }
            // Reached only when orders was absent, so orders is null and mask0 stays -1, whose set
            // bit 0 makes the constructor use the empty list instead.
            localConstructor.newInstance(
                orders,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ShoppingOrderList?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("orders")
        // The list is always written, even when empty.
        listOfShoppingOrderAdapter.toJson(writer, value_.orders)
        writer.endObject()
    }
}
