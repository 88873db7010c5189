/*
 * Converts FuelingPromo to and from a JSON object keyed id, extra and active, reading keys in any
 * order and writing them in a fixed order. fromJson gathers the values into locals and records in
 * a bit mask whether extra appeared. If extra appeared, it calls the plain constructor; otherwise
 * it calls a reflected constructor that takes the mask, which is looked up once and cached in
 * constructorRef.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FuelingPromoJsonAdapter(moshi: Moshi) : JsonAdapter<FuelingPromo>() {

    /**
     * Key order fixes the indexes selectName returns, so it must match the when branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "extra", "active")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableFuelingPromoExtraAdapter: JsonAdapter<FuelingPromoExtra?> =
        moshi.adapter(FuelingPromoExtra::class.java, emptySet(), "extra")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "active")

    @Volatile private var constructorRef: Constructor<FuelingPromo>? = null

    override fun toString(): String = "GeneratedJsonAdapter(FuelingPromo)"

    override fun fromJson(reader: JsonReader): FuelingPromo {
        reader.beginObject()
        // Bit 1 stands for extra: reading it turns -1 into -1 and 2.inv() = -3.
        var mask0 = -1
        var id: String? = null
        var extra: FuelingPromoExtra? = null
        var active: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null throws here, while an absent key fails only after the loop.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> {
                    // An explicit JSON null still clears the bit, so extra becomes null instead of
                    // taking a default.
                    extra = nullableFuelingPromoExtraAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> active = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("active", "active", reader)
                -1 -> {
                    // Unknown keys are skipped together with their values; a repeated key
                    // overwrites the earlier value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == -3) {
            return FuelingPromo(
                    id = id ?: throw Util.missingProperty("id", "id", reader),
                    extra = extra,
                    active = active ?: throw Util.missingProperty("active", "active", reader),
            )
        } else {
            // Bit 1 is still set here, which asks this constructor to fill in extra's default; the
            // trailing null fills the marker parameter.
            val localConstructor: Constructor<FuelingPromo> =
                    constructorRef ?: FuelingPromo::class.java.getDeclaredConstructor(
                            String::class.java, FuelingPromoExtra::class.java, Boolean::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            return localConstructor.newInstance(
                    id ?: throw Util.missingProperty("id", "id", reader),
                    extra,
                    active ?: throw Util.missingProperty("active", "active", reader),
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: FuelingPromo?) {
        if (value_ == null) {
            // Null is refused rather than written as JSON null; wrap the adapter with nullSafe()
            // for that.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("extra")
        nullableFuelingPromoExtraAdapter.toJson(writer, value_.extra)
        writer.name("active")
        booleanAdapter.toJson(writer, value_.active)
        writer.endObject()
    }
}
