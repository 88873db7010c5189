/*
 * Moshi adapter that reads and writes UserProductsEmbedded as a JSON object with one products
 * field and passes the list to a UserProduct list adapter. fromJson records in a bit mask whether
 * products was read. If it was, the constructor is called directly. If not, the synthetic defaults
 * constructor is invoked by reflection so the Kotlin default applies. That constructor is looked
 * up once and cached in a volatile field.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class UserProductsEmbeddedJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserProductsEmbedded>() {
  private val options: JsonReader.Options = JsonReader.Options.of("products")

  private val listOfUserProductAdapter: JsonAdapter<List<UserProduct>> = moshi.adapter(
      Types.newParameterizedType(List::class.java, UserProduct::class.java), emptySet(), "products")

  @Volatile
  private var constructorRef: Constructor<UserProductsEmbedded>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("UserProductsEmbedded").append(')') }

  override fun fromJson(reader: JsonReader): UserProductsEmbedded {
    var products: List<UserProduct>? = null
    // Bit 0 set means products has not been read yet. Clearing it turns -1 into 0xfffffffe.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          // products
          products = this.listOfUserProductAdapter.fromJson(reader) ?: throw Util.unexpectedNull("products", "products", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      UserProductsEmbedded(
          products = products!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<UserProductsEmbedded> = this.constructorRef ?:
          UserProductsEmbedded::class.java.getDeclaredConstructor(List::class.java, 
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask still has bit 0 set, which tells the defaults constructor to ignore the null
      // products and use the empty-list default.
      localConstructor.newInstance(
          products,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: UserProductsEmbedded?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("products")
    this.listOfUserProductAdapter.toJson(writer, value_.products)
    writer.endObject()
  }
}
