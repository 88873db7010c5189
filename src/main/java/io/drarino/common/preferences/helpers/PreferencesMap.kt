/*
 * Wraps a string-to-string map so Moshi stores it under "map".
 */
package io.drarino.common.preferences.helpers

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class PreferencesMap(val map: Map<String, String> = emptyMap())
