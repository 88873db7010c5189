/*
 * Converts UserFuelStorage to and from JSON with Moshi, reading and writing only the "_embedded"
 * key. The value of that key is delegated to the adapter for UserFuelStorageEmbedded. A one-bit
 * mask tracks whether "_embedded" was seen. If it was, the direct constructor is used; if not, a
 * reflective defaults constructor is used and cached in constructorRef.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserFuelStorageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserFuelStorage>() {

    @Volatile
    private var constructorRef: Constructor<UserFuelStorage>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("_embedded")
    private val nullableUserFuelStorageEmbeddedAdapter: JsonAdapter<UserFuelStorageEmbedded?> =
        moshi.adapter(
            UserFuelStorageEmbedded::class.java, emptySet(),
            "embedded"
        )

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("UserFuelStorage").append(')')
    }

    override fun fromJson(reader: JsonReader): UserFuelStorage {
        var result0: UserFuelStorageEmbedded? = null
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
                    result0 = nullableUserFuelStorageEmbeddedAdapter.fromJson(reader)
                    // Bit 0 is cleared even for a JSON null, so an explicit null reaches the
                    // direct constructor and is not replaced through the defaults constructor.
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFFE is -1 with bit 0 cleared. Example: {} leaves mask0 at -1, so the else branch
        // runs with bit 0 set, and the defaults constructor supplies embedded.
        if (mask0 == 0xFFFFFFFE.toInt()) {
            // All parameters with defaults are seen, invoke the constructor directly
            return UserFuelStorage(
                result0
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<UserFuelStorage> =
                this.constructorRef ?: UserFuelStorage::class.java.getDeclaredConstructor(
                    UserFuelStorageEmbedded::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    this.constructorRef = it
                    it
                }
            // The null fills the synthetic marker parameter; only the mask decides which defaults
            // apply.
            return localConstructor.newInstance(
                result0,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: UserFuelStorage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("_embedded")
        nullableUserFuelStorageEmbeddedAdapter.toJson(writer, value_.embedded)
        writer.endObject()
    }
}
