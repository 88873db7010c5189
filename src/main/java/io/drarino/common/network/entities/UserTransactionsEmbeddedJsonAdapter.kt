/*
 * Moshi adapter for UserTransactionsEmbedded, whose only field is an optional transactions list.
 * fromJson reads the list if its key appears and uses a bit mask to record whether it was present.
 * If the key was present, the class constructor is called directly. Otherwise the synthetic
 * defaults constructor is invoked through reflection, so the declared emptyList default applies.
 * That constructor is looked up once and cached in a volatile field; toJson writes the list as it
 * stands.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserTransactionsEmbeddedJsonAdapter(moshi: Moshi) : JsonAdapter<UserTransactionsEmbedded>()
    {
  private val options: JsonReader.Options = JsonReader.Options.of("transactions")

  private val nullableListOfUserTransactionsItemAdapter:
      JsonAdapter<List<UserTransactionsItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, UserTransactionsItem::class.java),
      emptySet(), "transactions")

  @Volatile
  private var constructorRef: Constructor<UserTransactionsEmbedded>? = null

  override fun toString(): String = "GeneratedJsonAdapter(UserTransactionsEmbedded)"

  override fun fromJson(reader: JsonReader): UserTransactionsEmbedded {
    var transactions: List<UserTransactionsItem>? = null
    // All bits start set; bit 0 still set means transactions must take its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          transactions = nullableListOfUserTransactionsItemAdapter.fromJson(reader)
          // The bit is cleared whenever the key appears, even with a null value, so an explicit
          // null stays null rather than becoming an empty list.
          mask0 = mask0 and 0x00000001.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffe is -1 with bit 0 cleared; for example {"transactions":[]} gives mask0 = -2 and a
    // direct constructor call.
    return if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, call constructor directly
      UserTransactionsEmbedded(transactions)
    } else {
      // Reflectively invoke the synthetic defaults constructor
      var localConstructor: Constructor<UserTransactionsEmbedded>? = constructorRef
      if (localConstructor == null) {
        // The parameter types follow the synthetic constructor's layout: the field, then the int
        // mask, then the marker.
        localConstructor = UserTransactionsEmbedded::class.java.getDeclaredConstructor(
            List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        // Two threads may both look the constructor up; either result is equivalent, and the
        // volatile write publishes it.
        this.constructorRef = localConstructor
      }
      // Here mask0 is -1, so bit 0 tells the constructor to ignore the passed null and use
      // emptyList.
      localConstructor.newInstance(transactions, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: UserTransactionsEmbedded?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("transactions")
    nullableListOfUserTransactionsItemAdapter.toJson(writer, value_.transactions)
    writer.endObject()
  }
}
