/*
 * Reads and writes PaymentOptionCardBinding as a JSON object using Moshi. fromJson collects id and
 * extension from whatever keys appear, skips any unknown key, and builds the binding only after
 * the object is closed. Both fields are required. toJson writes id and then extension, handing the
 * extension to the adapter that Moshi supplies for PaymentOptionExtension.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PaymentOptionCardBindingJsonAdapter(moshi: Moshi) : JsonAdapter<PaymentOptionCardBinding>() {

    /**
     * The indices 0 and 1 that selectName returns map to the branches in fromJson.
     */
    private val options = JsonReader.Options.of("id", "extension")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "id")
    private val paymentOptionExtensionAdapter = moshi.adapter<PaymentOptionExtension>(
            PaymentOptionExtension::class.java, emptySet(), "extension")

    override fun toString(): String {
        return "GeneratedJsonAdapter(PaymentOptionCardBinding)"
    }

    /**
     * Later duplicates overwrite earlier values. An explicit JSON null fails straight away with
     * unexpectedNull, while an absent key fails after endObject with missingProperty.
     */
    override fun fromJson(reader: JsonReader): PaymentOptionCardBinding {
        reader.beginObject()
        var id: String? = null
        var extension: PaymentOptionExtension? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                // How the extension object is decoded is left entirely to the nested adapter.
                1 -> extension = paymentOptionExtensionAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "extension", "extension", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PaymentOptionCardBinding(
                id ?: throw Util.missingProperty("id", "id", reader),
                extension ?: throw Util.missingProperty("extension", "extension", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: PaymentOptionCardBinding?) {
        // A null binding cannot be written by this adapter unless it is wrapped with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("extension")
        paymentOptionExtensionAdapter.toJson(writer, value_.extension)
        writer.endObject()
    }
}
