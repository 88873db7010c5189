/*
 * Reads and writes PaymentOption as a JSON object with the keys system, method, priority and
 * extension. While reading, a bit mask records which of the four keys were present. When all four
 * were seen, the primary constructor is called; otherwise a reflective constructor receives the
 * mask so PaymentOption can fill the absent parameters with its own defaults. Writing always emits
 * the four keys in that fixed order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class PaymentOptionJsonAdapter(moshi: Moshi) : JsonAdapter<PaymentOption>() {
    /**
     * The position of each name here is the index that selectName returns, and that index picks
     * the branch below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("system", "method", "priority",
            "extension")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "system")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "priority")

    private val nullablePaymentOptionExtensionAdapter: JsonAdapter<PaymentOptionExtension?> =
            moshi.adapter(PaymentOptionExtension::class.java, emptySet(), "extension")

    /**
     * Caches the reflective constructor so that only the first incomplete object pays for the
     * lookup. Volatile makes the cached reference visible to other threads; a race between threads
     * at worst repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<PaymentOption>? = null

    public override fun toString(): String = buildString(35) { append("GeneratedJsonAdapter(").append("PaymentOption").append(')') }

    public override fun fromJson(reader: JsonReader): PaymentOption {
        // 0L is only a placeholder so the primitive can be passed on; when priority is absent, its
        // bit stays set and the constructor ignores this value.
        var priority: Long = 0L
        reader.beginObject()
        // -1 has every bit set; bit 0 stands for system, bit 1 for method, bit 2 for priority and
        // bit 3 for extension, and each key found clears its bit.
        var mask0 = -1
        var system: String? = null
        var method: String? = null
        var extension: PaymentOptionExtension? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    system = stringAdapter.fromJson(reader)
                    if (system == null) {
                        throw Util.unexpectedNull("system", "system", reader)
                    }
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    method = stringAdapter.fromJson(reader)
                    if (method == null) {
                        throw Util.unexpectedNull("method", "method", reader)
                    }
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    priority = longAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("priority", "priority", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    // Unlike the other keys, a JSON null here is accepted and still counts as
                    // present.
                    extension = nullablePaymentOptionExtensionAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: when all four keys are present, the mask ends at 0xfffffff0. JSON without
        // priority and extension ends at 0xfffffffc, which takes the reflective path with bits 2
        // and 3 still set.
        return if (mask0 == 0xfffffff0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            PaymentOption(
                system = system as String,
                method = method as String,
                priority = priority,
                extension = extension
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor (includes defaulted parameters)
            val localConstructorRef = this.constructorRef
                    ?: PaymentOption::class.java.getDeclaredConstructor(String::class.java,
                            String::class.java, Long::class.javaPrimitiveType, PaymentOptionExtension::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills the marker parameter; the mask tells the constructor which
            // arguments to replace with defaults.
            localConstructorRef.newInstance(system, method, priority, extension, mask0, null)
        }
    }

    public override fun toJson(writer: JsonWriter, value_: PaymentOption?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("system")
        stringAdapter.toJson(writer, value_.system)
        writer.name("method")
        stringAdapter.toJson(writer, value_.method)
        writer.name("priority")
        longAdapter.toJson(writer, value_.priority)
        writer.name("extension")
        // extension is passed on even when null, so whether a null is written depends on that
        // adapter and the writer's settings.
        nullablePaymentOptionExtensionAdapter.toJson(writer, value_.extension)
        writer.endObject()
    }
}
