/*
 * Wraps a string list so Moshi stores it as an object under "list".
 */
package io.drarino.common.preferences.helpers

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class PreferencesList(val list: List<String> = emptyList())
