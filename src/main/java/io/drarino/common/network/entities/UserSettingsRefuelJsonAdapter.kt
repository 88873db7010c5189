/*
 * Converts UserSettingsRefuel to and from a four-key JSON object, handing each value to a Moshi
 * adapter built once per instance. fromJson records which keys appeared in a bit mask. When
 * litersPresets, inplacePresets and problems were all read, it calls the primary constructor;
 * otherwise it calls Kotlin's synthetic default-arguments constructor through reflection, cached
 * in constructorRef. toJson writes all four keys in a fixed order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserSettingsRefuelJsonAdapter(
        moshi: Moshi
) : JsonAdapter<UserSettingsRefuel>() {

    /**
     * selectName returns the index in this list, so the when branches in fromJson must follow the
     * same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("litersPresets", "inplacePresets", "extraHoldAmount", "problems")

    private val nullableListOfUserSettingsRefuelPresetAdapter: JsonAdapter<List<UserSettingsRefuelPreset>?> = moshi.adapter(Types.newParameterizedType(List::class.java, UserSettingsRefuelPreset::class.java), emptySet<Annotation>(), "litersPresets")

    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet<Annotation>(), "extraHoldAmount")

    private val nullableListOfUserSettingsRefuelProblemAdapter: JsonAdapter<List<UserSettingsRefuelProblem>?> = moshi.adapter(Types.newParameterizedType(List::class.java, UserSettingsRefuelProblem::class.java), emptySet<Annotation>(), "problems")

    /**
     * Volatile so a constructor found by one thread is seen by others; a race only repeats the
     * same reflection.
     */
    @Volatile
    private var constructorRef: Constructor<UserSettingsRefuel>? = null

    override fun toString(): String = "GeneratedJsonAdapter(UserSettingsRefuel)"

    override fun fromJson(reader: JsonReader): UserSettingsRefuel {
        // All bits start set, and reading a key clears its bit (bit 0 litersPresets, bit 1
        // inplacePresets, bit 3 problems); bits left set tell the synthetic constructor which
        // parameters to default.
        var mask = -1
        var litersPresets: List<UserSettingsRefuelPreset>? = null
        var inplacePresets: List<UserSettingsRefuelPreset>? = null
        var extraHoldAmount: Double? = null
        var problems: List<UserSettingsRefuelProblem>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped, name and value, so extra fields do not fail
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    litersPresets = nullableListOfUserSettingsRefuelPresetAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    inplacePresets = nullableListOfUserSettingsRefuelPresetAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    // This key clears no bit, so bit 2 stays set on every path.
                    extraHoldAmount = nullableDoubleAdapter.fromJson(reader)
                }
                3 -> {
                    problems = nullableListOfUserSettingsRefuelProblemAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffff4 is every bit set except bits 0, 1 and 3. Example: JSON holding only
        // litersPresets and problems gives 0xfffffff6, which fails this test and takes the
        // reflective path.
        if (mask == 0xfffffff4.toInt()) {
            return UserSettingsRefuel(
                    litersPresets,
                    inplacePresets,
                    extraHoldAmount,
                    problems
            )
        } else {
            // Parameter types must match the synthetic constructor exactly: the four properties,
            // then the Int mask, then the DefaultConstructorMarker.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<UserSettingsRefuel> = this.constructorRef ?:
                    UserSettingsRefuel::class.java.getDeclaredConstructor(List::class.java,
                            List::class.java,
                            Double::class.javaObjectType,
                            List::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                    litersPresets,
                    inplacePresets,
                    extraHoldAmount,
                    problems,
                    mask,
                    /* DefaultConstructorMarker */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: UserSettingsRefuel?) {
        // A null value is rejected rather than written; nullSafe() must wrap this adapter to allow
        // it.
        value_?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("litersPresets")
        nullableListOfUserSettingsRefuelPresetAdapter.toJson(writer, value_.litersPresets)
        writer.name("inplacePresets")
        nullableListOfUserSettingsRefuelPresetAdapter.toJson(writer, value_.inplacePresets)
        writer.name("extraHoldAmount")
        nullableDoubleAdapter.toJson(writer, value_.extraHoldAmount)
        writer.name("problems")
        nullableListOfUserSettingsRefuelProblemAdapter.toJson(writer, value_.problems)
        writer.endObject()
    }
}
