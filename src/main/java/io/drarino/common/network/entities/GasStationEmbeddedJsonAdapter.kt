/*
 * Converts GasStationEmbedded to and from a JSON object with nine known keys, handing each value
 * to a child adapter built once from the Moshi instance. fromJson reads keys in any order and
 * records in a bitmask which fields appeared. It then builds the object directly when all nine
 * were present, or otherwise through a constructor that fills in defaults. toJson writes the same
 * nine keys back in a fixed order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GasStationEmbeddedJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GasStationEmbedded>() {
  /**
   * Each name's position in this list is the index that selectName returns, so the order must
   * match the when branches 0 to 8 in fromJson; a name not in the list yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("pumps", "paymentOptions",
      "prices", "discountPrices", "discountCorporatePrices", "referencePrices", "fuelTypeNames",
      "shoppingProducts", "promo")

  private val listOfGasStationPumpAdapter: JsonAdapter<List<GasStationPump>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GasStationPump::class.java),
      emptySet(), "pumps")

  private val listOfPaymentOptionAdapter: JsonAdapter<List<PaymentOption>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PaymentOption::class.java),
      emptySet(), "paymentOptions")

  /**
   * A single adapter serves all four price maps, since they share one type; the boxed Double type
   * is used because map values are objects.
   */
  private val mapOfStringDoubleAdapter: JsonAdapter<Map<String, Double>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Double::class.javaObjectType), emptySet(), "prices")

  /**
   * The nullable adapters let an explicit JSON null through instead of throwing, unlike the list
   * and map adapters above.
   */
  private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "fuelTypeNames")

  private val nullableListOfShoppingProductAdapter: JsonAdapter<List<ShoppingProduct>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ShoppingProduct::class.java),
      emptySet(), "shoppingProducts")

  private val nullableFuelingPromoAdapter: JsonAdapter<FuelingPromo?> =
      moshi.adapter(FuelingPromo::class.java, emptySet(), "promo")

  // Cached defaults constructor, resolved on first use.
  @Volatile
  private var constructorRef: Constructor<GasStationEmbedded>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("GasStationEmbedded").append(')') }

  /**
   * Any field whose key never appears stays null here and is later handled by the mask, not passed
   * on as a real value.
   */
  override fun fromJson(reader: JsonReader): GasStationEmbedded {
    var pumps: List<GasStationPump>? = null
    var paymentOptions: List<PaymentOption>? = null
    var prices: Map<String, Double>? = null
    var discountPrices: Map<String, Double>? = null
    var discountCorporatePrices: Map<String, Double>? = null
    var referencePrices: Map<String, Double>? = null
    var fuelTypeNames: Map<String, String>? = null
    var shoppingProducts: List<ShoppingProduct>? = null
    var promo: FuelingPromo? = null
    // Starts with every bit set, and key i clears bit i. For example, reading only pumps and
    // prices clears bits 0 and 2, leaving 0xfffffffa.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for this non-null field fails at once with an error naming the field.
          pumps = listOfGasStationPumpAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("pumps", "pumps", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          paymentOptions = listOfPaymentOptionAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("paymentOptions", "paymentOptions", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          prices = mapOfStringDoubleAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("prices", "prices", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          discountPrices = mapOfStringDoubleAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("discountPrices", "discountPrices", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          discountCorporatePrices = mapOfStringDoubleAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("discountCorporatePrices", "discountCorporatePrices", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          referencePrices = mapOfStringDoubleAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("referencePrices", "referencePrices", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          // Clearing the bit even when the value is null means an explicit null is passed through
          // rather than replaced by a default.
          fuelTypeNames = nullableMapOfStringStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          shoppingProducts = nullableListOfShoppingProductAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          promo = nullableFuelingPromoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This equals -1 with only the low nine bits cleared, so it matches only when every key was
    // read at least once; a repeated key just overwrites the earlier value.
    if (mask0 == 0xfffffe00.toInt()) {
      return GasStationEmbedded(
        pumps = pumps!!,
        paymentOptions = paymentOptions!!,
        prices = prices!!,
        discountPrices = discountPrices!!,
        discountCorporatePrices = discountCorporatePrices!!,
        referencePrices = referencePrices!!,
        fuelTypeNames = fuelTypeNames,
        shoppingProducts = shoppingProducts,
        promo = promo
      )
    } else {
      // The bits still set in mask0 mark the parameters that take their declared defaults; in the
      // pumps-and-prices example, those are bits 1 and 3 to 8.
      @Suppress("UNCHECKED_CAST")
      val constructorRef: Constructor<GasStationEmbedded> = this.constructorRef
          ?: GasStationEmbedded::class.java.getDeclaredConstructor(List::class.java,
          List::class.java, Map::class.java, Map::class.java, Map::class.java,
          Map::class.java, Map::class.java, List::class.java, FuelingPromo::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      // The final null fills the marker parameter that the lookup above requested.
      return constructorRef.newInstance(pumps, paymentOptions, prices, discountPrices,
          discountCorporatePrices, referencePrices, fuelTypeNames, shoppingProducts, promo,
          mask0, null)
    }
  }

  /**
   * Each key is written on every call, the nullable ones included, using the same child adapters
   * as fromJson.
   */
  override fun toJson(writer: JsonWriter, value_: GasStationEmbedded?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("pumps")
    listOfGasStationPumpAdapter.toJson(writer, value_.pumps)
    writer.name("paymentOptions")
    listOfPaymentOptionAdapter.toJson(writer, value_.paymentOptions)
    writer.name("prices")
    mapOfStringDoubleAdapter.toJson(writer, value_.prices)
    writer.name("discountPrices")
    mapOfStringDoubleAdapter.toJson(writer, value_.discountPrices)
    writer.name("discountCorporatePrices")
    mapOfStringDoubleAdapter.toJson(writer, value_.discountCorporatePrices)
    writer.name("referencePrices")
    mapOfStringDoubleAdapter.toJson(writer, value_.referencePrices)
    writer.name("fuelTypeNames")
    nullableMapOfStringStringAdapter.toJson(writer, value_.fuelTypeNames)
    writer.name("shoppingProducts")
    nullableListOfShoppingProductAdapter.toJson(writer, value_.shoppingProducts)
    writer.name("promo")
    nullableFuelingPromoAdapter.toJson(writer, value_.promo)
    writer.endObject()
  }
}
