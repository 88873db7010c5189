/*
 * Bundles the Moshi instance and the SharedPreferences file that the preference wrappers share.
 */
package io.drarino.common.preferences.helpers

import android.content.SharedPreferences
import com.squareup.moshi.Moshi

data class PreferencesConfig(
    val moshi: Moshi,
    val preferences: SharedPreferences
)
