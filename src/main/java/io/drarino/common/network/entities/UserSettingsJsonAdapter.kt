/*
 * Converts a user-settings JSON object to and from UserSettings. Each of the six nested values
 * goes to an adapter obtained from the Moshi instance passed in. Reading collects the values in
 * locals and records in a bitmask which keys appeared. That mask chooses between the plain
 * constructor and the Kotlin defaults constructor, which is looked up by reflection once and then
 * cached. Writing emits all six names in a fixed order.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserSettingsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserSettings>() {
  /**
   * Positions in this list are the indices selectName returns in fromJson, so reordering the names
   * means renumbering the branches there.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("operationsLimits", "refuel",
      "promo", "partner", "preferences", "defaults")

  private val nullableUserSettingsOperationLimitsAdapter:
      JsonAdapter<UserSettingsOperationLimits?> =
      moshi.adapter(UserSettingsOperationLimits::class.java, emptySet(), "operationsLimits")

  private val nullableUserSettingsRefuelAdapter: JsonAdapter<UserSettingsRefuel?> =
      moshi.adapter(UserSettingsRefuel::class.java, emptySet(), "refuel")

  /**
   * This adapter is also used for "partner", which has the same type as "promo".
   */
  private val nullableUserSettingsPromoAdapter: JsonAdapter<UserSettingsPromo?> =
      moshi.adapter(UserSettingsPromo::class.java, emptySet(), "promo")

  private val nullableUserSettingsPreferencesAdapter: JsonAdapter<UserSettingsPreferences?> =
      moshi.adapter(UserSettingsPreferences::class.java, emptySet(), "preferences")

  private val nullableUserSettingsDefaultsAdapter: JsonAdapter<UserSettingsDefaults?> =
      moshi.adapter(UserSettingsDefaults::class.java, emptySet(), "defaults")

  /**
   * Filled on the first read that lacks some key and reused on later reads; volatile so that a
   * stored lookup is visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<UserSettings>? = null

  override fun toString(): String = "GeneratedJsonAdapter(UserSettings)"

  override fun fromJson(reader: JsonReader): UserSettings {
    var operationsLimits: UserSettingsOperationLimits? = null
    var refuel: UserSettingsRefuel? = null
    var promo: UserSettingsPromo? = null
    var partner: UserSettingsPromo? = null
    var preferences: UserSettingsPreferences? = null
    var defaults: UserSettingsDefaults? = null
    // Holds one bit per constructor parameter, all set at the start. Bit n is cleared when the key
    // at index n is read, even when its value is JSON null. A bit still set tells the defaults
    // constructor to use that parameter's declared default.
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
          operationsLimits = nullableUserSettingsOperationLimitsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          refuel = nullableUserSettingsRefuelAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          promo = nullableUserSettingsPromoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // "partner" is parsed with the promo adapter, so it must have the same JSON shape as
          // "promo".
          partner = nullableUserSettingsPromoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          preferences = nullableUserSettingsPreferencesAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          defaults = nullableUserSettingsDefaultsAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
      }
    }
    reader.endObject()
    // The mask equals 0xffffffc0 only when all six low bits are cleared, meaning every key was
    // present. Example: {"refuel": {...}} leaves mask0 = 0xfffffffd, so the reflective branch
    // runs. The five absent parameters take their defaults, while refuel is passed as read.
    return if (mask0 == 0xffffffc0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      UserSettings(
          operationsLimits,
          refuel,
          promo,
          partner,
          preferences,
          defaults
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<UserSettings> = this.constructorRef ?:
          UserSettings::class.java.getDeclaredConstructor(UserSettingsOperationLimits::class.java,
          UserSettingsRefuel::class.java, UserSettingsPromo::class.java,
          UserSettingsPromo::class.java, UserSettingsPreferences::class.java,
          UserSettingsDefaults::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the constructor which arguments to replace with defaults, and the trailing
      // null fills the DefaultConstructorMarker parameter. Explicit JSON nulls were cleared from
      // the mask, so they arrive as null, not as defaults.
      localConstructor.newInstance(operationsLimits,
          refuel,
          promo,
          partner,
          preferences,
          defaults,
          mask0,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: UserSettings?) {
    if (value_ == null) {
      // Nulls are refused here; callers that need null output wrap the adapter with nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every name is written even when its value is null; whether a null entry reaches the output
    // depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("operationsLimits")
    nullableUserSettingsOperationLimitsAdapter.toJson(writer, value_.operationsLimits)
    writer.name("refuel")
    nullableUserSettingsRefuelAdapter.toJson(writer, value_.refuel)
    writer.name("promo")
    nullableUserSettingsPromoAdapter.toJson(writer, value_.promo)
    writer.name("partner")
    nullableUserSettingsPromoAdapter.toJson(writer, value_.partner)
    writer.name("preferences")
    nullableUserSettingsPreferencesAdapter.toJson(writer, value_.preferences)
    writer.name("defaults")
    nullableUserSettingsDefaultsAdapter.toJson(writer, value_.defaults)
    writer.endObject()
  }
}
