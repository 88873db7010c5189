/*
 * Serializes PreferencesMap as a JSON object with a single "map" field whose entries are handled
 * by a Moshi Map<String, String> adapter; other fields in the input are ignored.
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
internal class PreferencesMapJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PreferencesMap>() {
  private val options: JsonReader.Options = JsonReader.Options.of("map")

  private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java),
      emptySet(), "map")

  @Volatile
  private var constructorRef: Constructor<PreferencesMap>? = null

  override fun toString(): String = "GeneratedJsonAdapter(PreferencesMap)"

  override fun fromJson(reader: JsonReader): PreferencesMap {
    var map_: Map<String, String>? = null
    // -1 flags every parameter as unread; reading "map" clears bit 0.
    var _mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // An explicit JSON null for "map" is an error, not a request for the default.
            map_ = mapOfStringStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("map", "map", reader)
            _mask0 = _mask0 and 0xfffffffe.toInt()
          }
        -1 -> {
            // Unknown name, skip it.
              reader.skipName()
              // skipValue also skips nested objects or arrays belonging to the unknown field.
              reader.skipValue()
          }
      }
    }
    reader.endObject()
    // Worked case: {"map":{"a":"b"}} yields mask -2 and the direct constructor; a missing "map"
    // keeps -1, so reflection calls the defaults constructor, which substitutes emptyMap().
    return when (_mask0) {
      -2 -> PreferencesMap(
          map = map_ as Map<String, String>
      )
      else -> {
          // The reflected constructor is cached in the volatile field after the first read with a
          // missing field.
          val constructorRef =
              this.constructorRef ?:
                  PreferencesMap::class.java.getDeclaredConstructor(Map::class.java,
                  Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                  this.constructorRef = it }
          constructorRef.newInstance(
              map_,
              _mask0,
              null
          )
      }
    }
  }

  override fun toJson(writer: JsonWriter, value_: PreferencesMap?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("map")
    mapOfStringStringAdapter.toJson(writer, value_.map)
    writer.endObject()
  }
}
