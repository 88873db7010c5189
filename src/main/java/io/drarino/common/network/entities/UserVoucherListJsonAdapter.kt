/*
 * Reads and writes a UserVoucherList as a JSON object whose only key, vouchers, goes through a
 * Moshi list adapter for UserVoucher elements. Reading uses a bit mask to record whether vouchers
 * appeared. It then calls either the plain constructor or a reflectively found defaults
 * constructor, which is cached after its first use.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserVoucherListJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UserVoucherList>() {
    private val options: JsonReader.Options = JsonReader.Options.of("vouchers")

    private val listOfUserVoucherAdapter: JsonAdapter<List<UserVoucher>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, UserVoucher::class.java), emptySet(),
            "vouchers")

    /**
     * Volatile so that other threads see the cached constructor. If several threads read it before
     * it is set, each one repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<UserVoucherList>? =
        null

    override fun toString(): String {
        return buildString(37) {
            append("GeneratedJsonAdapter(").append("UserVoucherList").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): UserVoucherList {
        var vouchers: List<UserVoucher>? = null
        // All bits start set, and clearing bit 0 records that vouchers was read. An explicit JSON
        // null for vouchers throws instead of clearing the bit.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    vouchers = listOfUserVoucherAdapter.fromJson(reader) ?: throw Util.unexpectedNull("vouchers",
                        "vouchers", reader)
                    // $mask = $mask and (1 shl 0).inv()
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The mask equals 0xfffffffe only when vouchers was present, so it is non-null here.
        // Otherwise the mask stays -1, vouchers is passed as null, and bit 0 tells the defaults
        // constructor to use the declared default for vouchers.
        if (mask0 == 0xfffffffe.toInt()) {
            // All parameters
            return UserVoucherList(
                vouchers!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<UserVoucherList> =
                this.constructorRef ?: UserVoucherList::class.java.getDeclaredConstructor(List::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }
            return localConstructor.newInstance(
                vouchers,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: UserVoucherList?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("vouchers")
        listOfUserVoucherAdapter.toJson(writer, value_.vouchers)
        writer.endObject()
    }
}
