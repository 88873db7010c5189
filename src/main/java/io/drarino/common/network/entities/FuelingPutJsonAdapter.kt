/*
 * Reads and writes FuelingPut as a JSON object with five keys. fromJson accepts the keys in any
 * order, skips unknown ones, and keeps each value in a nullable local so that a missing key can be
 * told apart from one already read. Only after the whole object is consumed does it check each
 * local and call the constructor. toJson writes all five keys in a fixed order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FuelingPutJsonAdapter(moshi: Moshi) : JsonAdapter<FuelingPut>() {

    /**
     * The index order of these names matches the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("fuelType", "amount", "gasStationId", "gasPumpId", "locationId")

    /**
     * One String adapter serves all four string fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "fuelType")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType!!, emptySet(), "amount")

    override fun toString(): String = "GeneratedJsonAdapter(FuelingPut)"

    override fun fromJson(reader: JsonReader): FuelingPut {
        reader.beginObject()
        var fuelType: String? = null
        var amount: Double? = null
        var gasStationId: String? = null
        var gasPumpId: String? = null
        var locationId: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null throws here; a key that never appears throws only at construction,
                // after the loop.
                0 -> fuelType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fuelType", "fuelType", reader)
                1 -> amount = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount", "amount", reader)
                2 -> gasStationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gasStationId", "gasStationId",
                        reader)
                3 -> gasPumpId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gasPumpId", "gasPumpId", reader)
                4 -> locationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locationId", "locationId", reader)
                -1 -> {
                    // Unrecognised keys are consumed together with their values; if a key repeats,
                    // the last value wins.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Arguments are checked in declaration order, so with several keys missing the error names
        // fuelType first, then amount, and so on.
        return FuelingPut(
                fuelType = fuelType ?: throw Util.missingProperty("fuelType", "fuelType", reader),
                amount = amount ?: throw Util.missingProperty("amount", "amount", reader),
                gasStationId = gasStationId ?: throw Util.missingProperty("gasStationId", "gasStationId", reader),
                gasPumpId = gasPumpId ?: throw Util.missingProperty("gasPumpId", "gasPumpId", reader),
                locationId = locationId ?: throw Util.missingProperty("locationId", "locationId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: FuelingPut?) {
        if (value_ == null) {
            // Null is refused instead of being written as JSON null; wrap the adapter with
            // nullSafe() for that.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fuelType")
        stringAdapter.toJson(writer, value_.fuelType)
        writer.name("amount")
        doubleAdapter.toJson(writer, value_.amount)
        writer.name("gasStationId")
        stringAdapter.toJson(writer, value_.gasStationId)
        writer.name("gasPumpId")
        stringAdapter.toJson(writer, value_.gasPumpId)
        writer.name("locationId")
        stringAdapter.toJson(writer, value_.locationId)
        writer.endObject()
    }
}
