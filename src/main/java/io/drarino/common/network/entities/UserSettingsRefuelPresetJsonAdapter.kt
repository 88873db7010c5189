/*
 * Converts UserSettingsRefuelPreset to and from a four-key JSON object. fromJson requires type and
 * priority: a JSON null for either fails as soon as it is read, and an absent key fails after the
 * object ends. It tracks unit and amount in a bit mask and uses the primary constructor only when
 * both appeared. Otherwise it uses the reflective default-arguments constructor cached in
 * constructorRef.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserSettingsRefuelPresetJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserSettingsRefuelPreset>() {

    /**
     * Order must match the when branches, since selectName returns the index in this list.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "unit", "amount", "priority")

    private val userSettingsRefuelPresetTypeAdapter: JsonAdapter<UserSettingsRefuelPresetType> = moshi.adapter(UserSettingsRefuelPresetType::class.java, emptySet<Annotation>(), "type")

    private val nullableUserSettingsRefuelPresetUnitAdapter: JsonAdapter<UserSettingsRefuelPresetUnit?> = moshi.adapter(UserSettingsRefuelPresetUnit::class.java, emptySet<Annotation>(), "unit")

    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet<Annotation>(), "amount")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet<Annotation>(), "priority")

    @Volatile
    private var constructorRef: Constructor<UserSettingsRefuelPreset>? = null

    override fun toString(): String = "GeneratedJsonAdapter(UserSettingsRefuelPreset)"

    override fun fromJson(reader: JsonReader): UserSettingsRefuelPreset {
        // Bit 1 clears when unit is read and bit 2 when amount is read; type and priority touch no
        // bit.
        var mask = -1
        var type: UserSettingsRefuelPresetType? = null
        var unit: UserSettingsRefuelPresetUnit? = null
        var amount: Double? = null
        var priority: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null throws unexpectedNull at once; an absent key throws
                    // missingProperty after the object ends.
                    type = userSettingsRefuelPresetTypeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)
                }
                1 -> {
                    unit = nullableUserSettingsRefuelPresetUnitAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    amount = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    // Same rule as type: a null here fails now, and absence fails at construction.
                    priority = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("priority", "priority", reader)
                }
            }
        }
        reader.endObject()
        // 0xfffffff9 has only bits 1 and 2 cleared, so this path needs both unit and amount
        // present. Example: {"type":"fulltank","priority":0} leaves mask at -1, so the reflective
        // constructor runs and unit and amount take their null defaults.
        if (mask == 0xfffffff9.toInt()) {
            return UserSettingsRefuelPreset(
                type = type ?: throw Util.missingProperty("type", "type", reader),
                unit = unit,
                amount = amount,
                priority = priority ?: throw Util.missingProperty("priority", "priority", reader)
            )
        } else {
            // The first Int is priority and the second is the mask; this signature must match the
            // synthetic constructor Kotlin generates for the defaulted parameters.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<UserSettingsRefuelPreset> = this.constructorRef ?:
            UserSettingsRefuelPreset::class.java.getDeclaredConstructor(UserSettingsRefuelPresetType::class.java,
                UserSettingsRefuelPresetUnit::class.java,
                Double::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                type ?: throw Util.missingProperty("type", "type", reader),
                unit,
                amount,
                priority ?: throw Util.missingProperty("priority", "priority", reader),
                mask,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: UserSettingsRefuelPreset?) {
        // A null value is rejected rather than written; nullSafe() must wrap this adapter to allow
        // it.
        value_?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("type")
        userSettingsRefuelPresetTypeAdapter.toJson(writer, value_.type)
        writer.name("unit")
        nullableUserSettingsRefuelPresetUnitAdapter.toJson(writer, value_.unit)
        writer.name("amount")
        nullableDoubleAdapter.toJson(writer, value_.amount)
        writer.name("priority")
        intAdapter.toJson(writer, value_.priority)
        writer.endObject()
    }
}
