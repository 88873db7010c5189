/*
 * Moshi adapter for EmptyResponse: reading accepts any JSON object, whatever keys it has, and
 * returns a new EmptyResponse, while writing always emits an empty object.
 */
package io.drarino.common.network.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class EmptyResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EmptyResponse>() {
    public override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("EmptyResponse").append(')') }

    /**
     * The input must be an object: beginObject throws on an array, a string or a JSON null, so a
     * null body fails here instead of giving an EmptyResponse.
     */
    public override fun fromJson(reader: JsonReader): EmptyResponse {
        reader.beginObject()
        while (reader.hasNext()) {
            // No known names, skip each one.
            reader.skipName()
            reader.skipValue()
        }
        reader.endObject()
        return EmptyResponse()
    }

    public override fun toJson(writer: JsonWriter, value_: EmptyResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }
}
