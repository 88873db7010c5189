/*
 * Holds a string list that Moshi reads and writes under the field "value".
 */
package io.drarino.common.preferences.helpers

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class PreferencesListMigration(val value: List<String> = emptyList())
