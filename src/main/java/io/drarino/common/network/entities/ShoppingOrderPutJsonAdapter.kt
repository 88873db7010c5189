/*
 * Converts ShoppingOrderPut to and from JSON with six keys, reading each into a nullable local and
 * skipping unknown keys. Only fuelingId may be JSON null. gasStationId, cardBindingId and items
 * must be present, while orderId and userId may be absent and are then filled by the class's
 * constructor defaults. fromJson records in a bit mask which defaulted keys appeared, and then
 * picks either the direct constructor or a reflected synthetic defaults constructor. toJson writes
 * the six keys in a fixed order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ShoppingOrderPutJsonAdapter(moshi: Moshi) : JsonAdapter<ShoppingOrderPut>() {

  private val options: JsonReader.Options = JsonReader.Options.of("orderId", "gasStationId",
      "cardBindingId", "fuelingId", "items", "userId")

  private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "orderId")

  private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "fuelingId")

  private val listOfShoppingOrderPutItemAdapter = moshi.adapter<List<ShoppingOrderPutItem>>(
      Types.newParameterizedType(List::class.java, ShoppingOrderPutItem::class.java), emptySet(),
      "items")

  /**
   * Lazily cached reflective lookup of the synthetic constructor; it is volatile so a constructor
   * stored by one thread is seen by others, and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<ShoppingOrderPut>? = null

  override fun toString(): String = "GeneratedJsonAdapter(ShoppingOrderPut)"

  override fun fromJson(reader: JsonReader): ShoppingOrderPut {
    var orderId: String? = null
    var gasStationId: String? = null
    var cardBindingId: String? = null
    var fuelingId: String? = null
    var items: List<ShoppingOrderPutItem>? = null
    var userId: String? = null
    // Bits cleared for parameters with defaults that were present in the JSON
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          orderId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orderId",
              "orderId", reader)
          // Clears bit 0, orderId's parameter position, to mark that its default is not needed.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> gasStationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "gasStationId", "gasStationId", reader)
        2 -> cardBindingId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "cardBindingId", "cardBindingId", reader)
        3 -> fuelingId = nullableStringAdapter.fromJson(reader)
        4 -> items = listOfShoppingOrderPutItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "items", "items", reader)
        5 -> {
          userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId",
              reader)
          // Clears bit 5, userId's position as the sixth parameter.
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Starting from -1, clearing bits 0 and 5 gives 0xffffffde, so this holds only when both
    // orderId and userId were read.
    if (mask0 == 0xffffffde.toInt()) {
      // All parameters with defaults are set, so the primary constructor can be used.
      return ShoppingOrderPut(
          orderId = orderId as String,
          gasStationId = gasStationId ?: throw Util.missingProperty("gasStationId", "gasStationId",
              reader),
          cardBindingId = cardBindingId ?: throw Util.missingProperty("cardBindingId", "cardBindingId",
              reader),
          fuelingId = fuelingId,
          items = items ?: throw Util.missingProperty("items", "items", reader),
          userId = userId as String
      )
    } else {
      // Fall back to the synthetic defaults constructor.
      val localConstructor: Constructor<ShoppingOrderPut> = this.constructorRef
          ?: ShoppingOrderPut::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, String::class.java, String::class.java, List::class.java,
              String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // Passes the mask so that parameters whose bit is still set take their defaults. For
      // example, with only orderId read the mask is 0xfffffffe, so bit 5 selects userId's default
      // and the null passed for it is ignored. The trailing null fills the marker parameter.
      return localConstructor.newInstance(
          orderId,
          gasStationId ?: throw Util.missingProperty("gasStationId", "gasStationId", reader),
          cardBindingId ?: throw Util.missingProperty("cardBindingId", "cardBindingId", reader),
          fuelingId,
          items ?: throw Util.missingProperty("items", "items", reader),
          userId,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ShoppingOrderPut?) {
    // A null value throws instead of being written as JSON null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("orderId")
    stringAdapter.toJson(writer, value.orderId)
    writer.name("gasStationId")
    stringAdapter.toJson(writer, value.gasStationId)
    writer.name("cardBindingId")
    stringAdapter.toJson(writer, value.cardBindingId)
    writer.name("fuelingId")
    nullableStringAdapter.toJson(writer, value.fuelingId)
    writer.name("items")
    listOfShoppingOrderPutItemAdapter.toJson(writer, value.items)
    writer.name("userId")
    stringAdapter.toJson(writer, value.userId)
    writer.endObject()
  }
}
