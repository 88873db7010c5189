/*
 * Converts FuelingSessionExtraInfo to and from a JSON object through Moshi. Reading walks the
 * object's names once and matches each against a fixed option table. It stores each decoded value
 * in a local, then builds the data class from those locals after the object closes. Writing emits
 * every constructor property under the same names in a fixed order. Both directions share one
 * nullable Double adapter, so every field accepts and produces JSON null.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FuelingSessionExtraInfoJsonAdapter(moshi: Moshi) : JsonAdapter<FuelingSessionExtraInfo>() {
    /**
     * Names are matched by position: the index selectName returns picks the when branch in
     * fromJson, so this list and those branches must keep the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("initBalanceLiters",
            "initFreeDigitalLiters",
            "initPaidDigitalLiters",
            "initPaidLiters",
            "initPaidMoney",
            "actualBalanceLiters",
            "actualFreeDigitalLiters",
            "actualPaidDigitalLiters",
            "actualPaidLiters",
            "actualPaidMoney",
            "addedCashbackLiters")

    /**
     * The boxed java.lang.Double type lets null pass through as a value, where an adapter for
     * primitive double would reject it.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(),
            "initBalanceLiters")

    /**
     * The capacity 45 is the exact length of the result: 21 characters for the prefix, 23 for the
     * class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("FuelingSessionExtraInfo").append(')')
    }

    /**
     * A key absent from the JSON leaves its property null, and a key repeated in the object keeps
     * its last value, since each match simply reassigns the local.
     */
    override fun fromJson(reader: JsonReader): FuelingSessionExtraInfo {
        reader.beginObject()
        var initBalanceLiters: Double? = null
        var initFreeDigitalLiters: Double? = null
        var initPaidDigitalLiters: Double? = null
        var initPaidLiters: Double? = null
        var initPaidMoney: Double? = null
        var actualBalanceLiters: Double? = null
        var actualFreeDigitalLiters: Double? = null
        var actualPaidDigitalLiters: Double? = null
        var actualPaidLiters: Double? = null
        var actualPaidMoney: Double? = null
        var addedCashbackLiters: Double? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> initBalanceLiters = nullableDoubleAdapter.fromJson(reader)
                1 -> initFreeDigitalLiters = nullableDoubleAdapter.fromJson(reader)
                2 -> initPaidDigitalLiters = nullableDoubleAdapter.fromJson(reader)
                3 -> initPaidLiters = nullableDoubleAdapter.fromJson(reader)
                4 -> initPaidMoney = nullableDoubleAdapter.fromJson(reader)
                5 -> actualBalanceLiters = nullableDoubleAdapter.fromJson(reader)
                6 -> actualFreeDigitalLiters = nullableDoubleAdapter.fromJson(reader)
                7 -> actualPaidDigitalLiters = nullableDoubleAdapter.fromJson(reader)
                8 -> actualPaidLiters = nullableDoubleAdapter.fromJson(reader)
                9 -> actualPaidMoney = nullableDoubleAdapter.fromJson(reader)
                10 -> addedCashbackLiters = nullableDoubleAdapter.fromJson(reader)
                -1 -> {
                    // Unknown names are dropped together with their whole value, nested or not, so
                    // extra fields do not stop the read; the derived digital totals are also
                    // handled here if they ever appear in input.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return FuelingSessionExtraInfo(
                initBalanceLiters = initBalanceLiters,
                initFreeDigitalLiters = initFreeDigitalLiters,
                initPaidDigitalLiters = initPaidDigitalLiters,
                initPaidLiters = initPaidLiters,
                initPaidMoney = initPaidMoney,
                actualBalanceLiters = actualBalanceLiters,
                actualFreeDigitalLiters = actualFreeDigitalLiters,
                actualPaidDigitalLiters = actualPaidDigitalLiters,
                actualPaidLiters = actualPaidLiters,
                actualPaidMoney = actualPaidMoney,
                addedCashbackLiters = addedCashbackLiters
        )
    }

    override fun toJson(writer: JsonWriter, value: FuelingSessionExtraInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, including nulls; with Moshi's writer, a null value drops its
        // name unless serializeNulls is enabled, so an absent key and a null key read back the
        // same way.
        writer.beginObject()
        writer.name("initBalanceLiters")
        nullableDoubleAdapter.toJson(writer, value.initBalanceLiters)
        writer.name("initFreeDigitalLiters")
        nullableDoubleAdapter.toJson(writer, value.initFreeDigitalLiters)
        writer.name("initPaidDigitalLiters")
        nullableDoubleAdapter.toJson(writer, value.initPaidDigitalLiters)
        writer.name("initPaidLiters")
        nullableDoubleAdapter.toJson(writer, value.initPaidLiters)
        writer.name("initPaidMoney")
        nullableDoubleAdapter.toJson(writer, value.initPaidMoney)
        writer.name("actualBalanceLiters")
        nullableDoubleAdapter.toJson(writer, value.actualBalanceLiters)
        writer.name("actualFreeDigitalLiters")
        nullableDoubleAdapter.toJson(writer, value.actualFreeDigitalLiters)
        writer.name("actualPaidDigitalLiters")
        nullableDoubleAdapter.toJson(writer, value.actualPaidDigitalLiters)
        writer.name("actualPaidLiters")
        nullableDoubleAdapter.toJson(writer, value.actualPaidLiters)
        writer.name("actualPaidMoney")
        nullableDoubleAdapter.toJson(writer, value.actualPaidMoney)
        writer.name("addedCashbackLiters")
        nullableDoubleAdapter.toJson(writer, value.addedCashbackLiters)
        writer.endObject()
    }
}
