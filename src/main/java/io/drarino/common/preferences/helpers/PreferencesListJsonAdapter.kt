/*
 * Reads and writes PreferencesList as a JSON object with one "list" field, handing the array to a
 * Moshi List<String> adapter. Unknown fields are skipped while reading.
 */
package io.drarino.common.preferences.helpers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Generated adapter from moshi codegen
 */
internal class PreferencesListJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PreferencesList>() {
  private val options: JsonReader.Options = JsonReader.Options.of("list")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "list")

  @Volatile
  private var constructorRef: Constructor<PreferencesList>? = null

  override fun toString(): String = "GeneratedJsonAdapter(PreferencesList)"

  override fun fromJson(reader: JsonReader): PreferencesList {
    var list_: List<String>? = null
    // Bit 0 set means "list" is still missing; -1 marks every parameter as missing until a field
    // clears its bit.
    var _mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null here throws instead of falling back to the empty default.
            list_ = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("list", "list", reader)
            _mask0 = _mask0 and 0xfffffffe.toInt()
          }
        -1 -> {
            // Unknown name, skip it.
              reader.skipName()
              reader.skipValue()
          }
      }
    }
    reader.endObject()
    // Example: seeing "list" turns -1 into -1 and 0xfffffffe, which is -2, so the plain
    // constructor runs; otherwise the mask stays -1 and the synthetic defaults constructor fills
    // in the empty list.
    return when (_mask0) {
      -2 -> PreferencesList(
          list = list_ as List<String>
      )
      else -> {
          // The reflected constructor is looked up on first need and cached in the volatile field
          // for later calls.
          val constructorRef =
              this.constructorRef ?:
                  PreferencesList::class.java.getDeclaredConstructor(List::class.java,
                  Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                  this.constructorRef = it }
          constructorRef.newInstance(
              list_,
              _mask0,
              null
          )
      }
    }
  }

  override fun toJson(writer: JsonWriter, value_: PreferencesList?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("list")
    listOfStringAdapter.toJson(writer, value_.list)
    writer.endObject()
  }
}
