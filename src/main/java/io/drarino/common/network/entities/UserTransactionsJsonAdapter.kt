/*
 * Moshi adapter that reads and writes UserTransactions as a JSON object whose only known key is
 * "_embedded", delegating the nested value to an adapter obtained from Moshi. fromJson records in
 * a bit mask whether that key appeared. If it did, the primary constructor is called directly.
 * Otherwise the defaults constructor is looked up by reflection once, cached in a volatile field
 * and invoked with the mask, so the declared default is used for the absent property.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class UserTransactionsJsonAdapter(moshi: Moshi) : JsonAdapter<UserTransactions>() {
  private val options: JsonReader.Options = JsonReader.Options.of("_embedded")

  private val nullableUserTransactionsEmbeddedAdapter:
      JsonAdapter<UserTransactionsEmbedded?> =
      moshi.adapter(UserTransactionsEmbedded::class.java, emptySet(), "embedded")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("UserTransactions").append(')')
    }

  @Volatile
  private var constructorRef: Constructor<UserTransactions>? = null

  override fun fromJson(reader: JsonReader): UserTransactions {
    var o_embedded: UserTransactionsEmbedded? = null
    // All bits start set, and bit 0 is cleared once "_embedded" is read, even when its value is
    // JSON null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          o_embedded = nullableUserTransactionsEmbeddedAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000001).inv()
        }
      }
    }
    reader.endObject()
    // Equals 0xfffffffe only when bit 0 was cleared, that is, when the key was present.
    if (mask0 == 0xfffffffe.toInt()) {
      return UserTransactions(
          embedded = o_embedded
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<UserTransactions> = this.constructorRef ?:
          UserTransactions::class.java.getDeclaredConstructor(UserTransactionsEmbedded::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      return localConstructor.newInstance(
          o_embedded,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: UserTransactions?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("_embedded")
    nullableUserTransactionsEmbeddedAdapter.toJson(writer, value_.embedded)
    writer.endObject()
  }
}
