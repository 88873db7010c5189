/*
 * Converts PreferencesListMigration to and from a JSON object whose only field is "value", passing
 * the array to a Moshi List<String> adapter and skipping any other field.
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
internal class PreferencesListMigrationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PreferencesListMigration>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "value")

  @Volatile
  private var constructorRef: Constructor<PreferencesListMigration>? = null

  override fun toString(): String = "GeneratedJsonAdapter(PreferencesListMigration)"

  override fun fromJson(reader: JsonReader): PreferencesListMigration {
    var value__: List<String>? = null
    // Starts with every bit set, meaning no constructor parameter was read yet; bit 0 tracks
    // "value".
    var _mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A present but null "value" throws; only an absent field gets the empty default.
            value__ = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value", reader)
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
    // With "value" read the mask is -2 and the normal constructor runs; an object like {} leaves
    // -1, so the defaults constructor receives the mask and supplies emptyList().
    return when (_mask0) {
      -2 -> PreferencesListMigration(
          value = value__ as List<String>
      )
      else -> {
          // The constructor with defaults is found by reflection once and then reused from the
          // volatile field.
          val constructorRef =
              this.constructorRef ?:
                  PreferencesListMigration::class.java.getDeclaredConstructor(List::class.java,
                  Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                  this.constructorRef = it }
          constructorRef.newInstance(
              value__,
              _mask0,
              null
          )
      }
    }
  }

  override fun toJson(writer: JsonWriter, value_: PreferencesListMigration?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    listOfStringAdapter.toJson(writer, value_.value)
    writer.endObject()
  }
}
