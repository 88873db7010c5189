/*
 * Converts UserProduct objects to and from JSON with Moshi, mapping the JSON key productId to the
 * id property and using each other property's own name as its key. fromJson reads keys in any
 * order through the options table, hands each value to a nested adapter taken from the Moshi
 * instance at construction, and records in mask0 which properties arrived. When all of them
 * arrived it calls the primary constructor. Otherwise it calls the Kotlin default-argument
 * constructor, found by reflection once and cached in constructorRef, so absent properties take
 * their declared defaults.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserProductJsonAdapter(moshi: Moshi) : JsonAdapter<UserProduct>() {
    /**
     * The position of each key here is the index selectName returns and the when branches in
     * fromJson match on, so reordering or inserting a key means renumbering those branches and the
     * mask bits together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("productId", "version",
            "referencePrices", "offeredPrices", "skus", "tags", "locationId", "extra",
            "paymentOptions")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "id")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
            "version")

    /**
     * One adapter serves both referencePrices and offeredPrices, which share an element type.
     */
    private val listOfUserProductPriceAdapter: JsonAdapter<List<UserProductPrice>> =
            moshi.adapter<List<UserProductPrice>>(Types.newParameterizedType(List::class.java,
                    UserProductPrice::class.java), emptySet(), "referencePrices")

    private val listOfUserProductSKUAdapter: JsonAdapter<List<UserProductSKU>> =
            moshi.adapter<List<UserProductSKU>>(Types.newParameterizedType(List::class.java,
                    UserProductSKU::class.java), emptySet(), "skus")

    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java,
            String::class.java), emptySet(), "tags")

    private val userProductExtraAdapter: JsonAdapter<UserProductExtra> =
            moshi.adapter<UserProductExtra>(UserProductExtra::class.java, emptySet(), "extra")

    private val listOfPaymentOptionAdapter: JsonAdapter<List<PaymentOption>> =
            moshi.adapter<List<PaymentOption>>(Types.newParameterizedType(List::class.java,
                    PaymentOption::class.java), emptySet(), "paymentOptions")

    override fun toString(): String {
        return "GeneratedJsonAdapter(UserProduct)"
    }

    override fun fromJson(reader: JsonReader): UserProduct {
        reader.beginObject()
        var id: String? = null
        // This 0L reaches the object only through the primary constructor, which runs only when
        // version was read; if version is absent, its mask bit stays set and the default-argument
        // constructor uses the declared default.
        var version: Long = 0L
        var referencePrices: List<UserProductPrice>? = null
        var offeredPrices: List<UserProductPrice>? = null
        var skus: List<UserProductSKU>? = null
        var tags: List<String>? = null
        var locationId: String? = null
        var extra: UserProductExtra? = null
        var paymentOptions: List<PaymentOption>? = null
        // All bits start set, and reading a property clears its bit, from bit 1 for version up to
        // bit 8 for paymentOptions; bits 0 (id) and 7 (extra) are never cleared, because both must
        // be present in either constructor path.
        var mask0 = -1
        while (reader.hasNext()) {
            // A repeated key is read again, and the later value replaces the earlier one.
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        // An explicit JSON null is rejected for every property, even those with
                        // defaults; only leaving the key out lets a default apply.
                        throw Util.unexpectedNull("id", "productId", reader)
                    }
                }
                1 -> {
                    version = longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("version", "version", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    referencePrices = listOfUserProductPriceAdapter.fromJson(reader)
                    if (referencePrices == null) {
                        throw Util.unexpectedNull("referencePrices", "referencePrices",
                                reader)
                    }
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    offeredPrices = listOfUserProductPriceAdapter.fromJson(reader)
                    if (offeredPrices == null) {
                        throw Util.unexpectedNull("offeredPrices", "offeredPrices", reader)
                    }
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    skus = listOfUserProductSKUAdapter.fromJson(reader)
                    if (skus == null) {
                        throw Util.unexpectedNull("skus", "skus", reader)
                    }
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    tags = listOfStringAdapter.fromJson(reader)
                    if (tags == null) {
                        throw Util.unexpectedNull("tags", "tags", reader)
                    }
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    locationId = stringAdapter.fromJson(reader)
                    if (locationId == null) {
                        throw Util.unexpectedNull("locationId", "locationId", reader)
                    }
                    mask0 = mask0 and 64.inv()
                }
                // extra clears no mask bit, so its absence is caught after the loop.
                7 -> {
                    extra = userProductExtraAdapter.fromJson(reader)
                    if (extra == null) {
                        throw Util.unexpectedNull("extra", "extra", reader)
                    }
                }
                8 -> {
                    paymentOptions = listOfPaymentOptionAdapter.fromJson(reader)
                    if (paymentOptions == null) {
                        throw Util.unexpectedNull("paymentOptions", "paymentOptions", reader)
                    }
                    mask0 = mask0 and 256.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value are discarded, so the loop stays aligned on the
                    // next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every property with a default value was read, so the primary constructor can be used.
        return if (mask0 == 0xfffffe81.toInt()) {
            @Suppress("UNCHECKED_CAST")
            UserProduct(
                    id = id ?: throw Util.missingProperty("id", "productId", reader),
                    version = version,
                    referencePrices = referencePrices!!,
                    offeredPrices = offeredPrices!!,
                    skus = skus!!,
                    tags = tags!!,
                    locationId = locationId!!,
                    extra = extra ?: throw Util.missingProperty("extra", "extra", reader),
                    paymentOptions = paymentOptions!!
            )
        } else {
            // The parameters are the nine properties followed by the Int bit mask and the marker
            // type that select Kotlin's default-argument constructor.
            val localConstructor: Constructor<UserProduct> = this.constructorRef ?:
            UserProduct::class.java.getDeclaredConstructor(String::class.java,
                    Long::class.java, List::class.java, List::class.java, List::class.java,
                    List::class.java, String::class.java, UserProductExtra::class.java,
                    List::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // Each property whose bit is still set in mask0 takes its declared default, and the
            // value passed for it is ignored; the trailing null fills the marker parameter.
            localConstructor.newInstance(
                    id ?: throw Util.missingProperty("id", "productId", reader),
                    version,
                    referencePrices,
                    offeredPrices,
                    skus,
                    tags,
                    locationId,
                    extra ?: throw Util.missingProperty("extra", "extra", reader),
                    paymentOptions,
                    mask0,
                    null)
        }
    }

    /**
     * Every key is written, including values equal to their defaults, and a null value throws
     * instead of producing JSON null.
     */
    override fun toJson(writer: JsonWriter, value: UserProduct?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("productId")
        stringAdapter.toJson(writer, value.id)
        writer.name("version")
        longAdapter.toJson(writer, value.version)
        writer.name("referencePrices")
        listOfUserProductPriceAdapter.toJson(writer, value.referencePrices)
        writer.name("offeredPrices")
        listOfUserProductPriceAdapter.toJson(writer, value.offeredPrices)
        writer.name("skus")
        listOfUserProductSKUAdapter.toJson(writer, value.skus)
        writer.name("tags")
        listOfStringAdapter.toJson(writer, value.tags)
        writer.name("locationId")
        stringAdapter.toJson(writer, value.locationId)
        writer.name("extra")
        userProductExtraAdapter.toJson(writer, value.extra)
        writer.name("paymentOptions")
        listOfPaymentOptionAdapter.toJson(writer, value.paymentOptions)
        writer.endObject()
    }

    /**
     * A constructor stored by one thread is visible to others; two threads arriving together may
     * each perform the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<UserProduct>? = null
}
