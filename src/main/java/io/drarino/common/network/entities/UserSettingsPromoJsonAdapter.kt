/*
 * Converts between JSON objects and UserSettingsPromo values with Moshi. Each of the three list
 * fields is handed to a list adapter that is built once from the supplied Moshi instance. Reading
 * matches keys against a fixed name table and records in a bitmask which fields were seen. It then
 * picks either the direct constructor or a reflective default-arguments constructor, whose lookup
 * is cached. Writing emits the three keys in the same fixed order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserSettingsPromoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserSettingsPromo>() {
    /**
     * selectName returns an index into this list, so the order must match the when branches in
     * fromJson: 0 is productGroups, 1 is products and 2 is popups.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("productGroups", "products",
            "popups")

    private val nullableListOfUserSettingsPromoGroupAdapter:
            JsonAdapter<List<UserSettingsPromoGroup>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            UserSettingsPromoGroup::class.java), emptySet(), "productGroups")

    private val nullableListOfUserSettingsPromoProductAdapter:
            JsonAdapter<List<UserSettingsPromoProduct>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, UserSettingsPromoProduct::class.java),
            emptySet(), "products")

    private val nullableListOfUserSettingsPromoPopupAdapter:
            JsonAdapter<List<UserSettingsPromoPopup>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            UserSettingsPromoPopup::class.java), emptySet(), "popups")

    /**
     * Holds the default-arguments constructor once it is first needed; volatile so other threads
     * see the cached reference, and a race between threads only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<UserSettingsPromo>? = null

    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("UserSettingsPromo").append(')') }

    override fun fromJson(reader: JsonReader): UserSettingsPromo {
        var productGroups: List<UserSettingsPromoGroup>? = null
        var products: List<UserSettingsPromoProduct>? = null
        var popups: List<UserSettingsPromoPopup>? = null
        // Starts with all bits set; bits 0, 1 and 2 are cleared when productGroups, products or
        // popups is read, even if its value is JSON null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys that are not in options are skipped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    productGroups = nullableListOfUserSettingsPromoGroupAdapter.fromJson(reader)
                    mask0 = mask0 and (1).inv()
                }
                1 -> {
                    products = nullableListOfUserSettingsPromoProductAdapter.fromJson(reader)
                    mask0 = mask0 and (2).inv()
                }
                2 -> {
                    popups = nullableListOfUserSettingsPromoPopupAdapter.fromJson(reader)
                    mask0 = mask0 and (4).inv()
                }
            }
        }
        reader.endObject()
        // When all three keys are present the low three bits are cleared, which leaves -8, so the
        // ordinary constructor receives every value.
        if (mask0 == (-8)) {
            return UserSettingsPromo(productGroups, products, popups)
        } else {
            // Otherwise the Kotlin default-arguments constructor is used, and its Int argument is
            // the mask, where a set bit means the parameter takes its default; e.g. with only
            // "products" present the mask is -1 and not 2 = -3, so productGroups and popups fall
            // back to defaults, and the trailing null fills the marker parameter.
            val localConstructor: Constructor<UserSettingsPromo> = this.constructorRef ?:
                    UserSettingsPromo::class.java.getDeclaredConstructor(List::class.java,
                    List::class.java, List::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(productGroups, products, popups, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: UserSettingsPromo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("productGroups")
        nullableListOfUserSettingsPromoGroupAdapter.toJson(writer, value_.productGroups)
        writer.name("products")
        nullableListOfUserSettingsPromoProductAdapter.toJson(writer, value_.products)
        writer.name("popups")
        nullableListOfUserSettingsPromoPopupAdapter.toJson(writer, value_.popups)
        writer.endObject()
    }
}
