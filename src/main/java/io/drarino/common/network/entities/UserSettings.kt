/*
 * Per-user settings groups, each nullable and defaulting to null. partner reuses the promo type
 * UserSettingsPromo.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserSettings(
  val operationsLimits: UserSettingsOperationLimits? = null,
  val refuel: UserSettingsRefuel? = null,
  val promo: UserSettingsPromo? = null,
  val partner: UserSettingsPromo? = null,
  val preferences: UserSettingsPreferences? = null,
  val defaults: UserSettingsDefaults? = null
)
