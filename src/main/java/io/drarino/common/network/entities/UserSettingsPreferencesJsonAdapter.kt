/*
 * Converts UserSettingsPreferences to and from JSON objects with Moshi, reading the key
 * tank-default-volume into tankDefaultVolume. fromJson reads the object once, sends each known key
 * to a shared adapter, and records in a bit mask which of the two defaulted parameters were
 * present. The mask then decides between the plain constructor and a default-argument constructor
 * found by reflection, which is cached after the first lookup. toJson writes all seven keys in a
 * fixed order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserSettingsPreferencesJsonAdapter(moshi: Moshi) : JsonAdapter<UserSettingsPreferences>() {
  /**
   * selectName returns a key's position in this list, so this order must match the when branches
   * in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("primaryAcquiringSystem",
      "tank-default-volume", "locationId", "popups", "currentServerTime", "iv", "loyaltyProgram")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "primaryAcquiringSystem")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "tankDefaultVolume")

  private val nullableListOfUserSettingsPromoPopupAdapter:
      JsonAdapter<List<UserSettingsPromoPopup>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, UserSettingsPromoPopup::class.java),
      emptySet(), "popups")

  /**
   * Caches the default-argument constructor; volatile so a lookup made on one thread is seen by
   * others, though concurrent first calls may each look it up, and the last write is kept.
   */
  @Volatile
  private var constructorRef: Constructor<UserSettingsPreferences>? = null

  override fun toString(): String = "GeneratedJsonAdapter(UserSettingsPreferences)"

  override fun fromJson(reader: JsonReader): UserSettingsPreferences {
    var primaryAcquiringSystem: String? = null
    var tankDefaultVolume: Int? = null
    var locationId: String? = null
    var popups: List<UserSettingsPromoPopup>? = null
    var currentServerTime: String? = null
    var iv: String? = null
    var loyaltyProgram: String? = null
    // Every bit starts set, meaning use the default; bit 0 stands for primaryAcquiringSystem and
    // bit 3 for popups, matching their parameter positions.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          primaryAcquiringSystem = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the JSON value is null, so an explicit null replaces the
          // default instead of falling back to it.
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          // No mask bit here because this parameter has no default, so an absent key simply leaves
          // it null.
          tankDefaultVolume = nullableIntAdapter.fromJson(reader)
        }
        2 -> {
          locationId = nullableStringAdapter.fromJson(reader)
        }
        3 -> {
          popups = nullableListOfUserSettingsPromoPopupAdapter.fromJson(reader)
          // A JSON null here gives a null list rather than the default empty list.
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          currentServerTime = nullableStringAdapter.fromJson(reader)
        }
        5 -> {
          iv = nullableStringAdapter.fromJson(reader)
        }
        6 -> {
          loyaltyProgram = nullableStringAdapter.fromJson(reader)
        }
      }
    }
    reader.endObject()
    // -1 with bits 0 and 3 cleared is -10, which happens only when both defaulted keys appeared.
    return if (mask0 == -10) {
      // All parameters with defaults are set, invoke the constructor directly
      UserSettingsPreferences(
          primaryAcquiringSystem = primaryAcquiringSystem,
          tankDefaultVolume = tankDefaultVolume,
          locationId = locationId,
          popups = popups,
          currentServerTime = currentServerTime,
          iv = iv,
          loyaltyProgram = loyaltyProgram
      )
    } else {
      // We defaulted at least one parameter, call the constructor with a mask argument
      val localConstructor: Constructor<UserSettingsPreferences> = this.constructorRef ?:
          UserSettingsPreferences::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaObjectType, String::class.java, List::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // Bits still set in mask0 tell the constructor which arguments to replace with defaults; for
      // example, if only popups is absent, mask0 is -2, bit 3 stays set, and popups becomes an
      // empty list while the passed null is ignored.
      localConstructor.newInstance(
          primaryAcquiringSystem,
          tankDefaultVolume,
          locationId,
          popups,
          currentServerTime,
          iv,
          loyaltyProgram,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: UserSettingsPreferences?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("primaryAcquiringSystem")
    // Null fields go through the nullable adapters, and the writer's serializeNulls setting
    // decides whether they are written or dropped.
    nullableStringAdapter.toJson(writer, value.primaryAcquiringSystem)
    writer.name("tank-default-volume")
    nullableIntAdapter.toJson(writer, value.tankDefaultVolume)
    writer.name("locationId")
    nullableStringAdapter.toJson(writer, value.locationId)
    writer.name("popups")
    nullableListOfUserSettingsPromoPopupAdapter.toJson(writer, value.popups)
    writer.name("currentServerTime")
    nullableStringAdapter.toJson(writer, value.currentServerTime)
    writer.name("iv")
    nullableStringAdapter.toJson(writer, value.iv)
    writer.name("loyaltyProgram")
    nullableStringAdapter.toJson(writer, value.loyaltyProgram)
    writer.endObject()
  }
}
