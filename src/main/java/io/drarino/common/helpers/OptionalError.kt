/*
 * Error payload with an optional message, read through a generated Moshi adapter.
 */
package io.drarino.common.helpers

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true) class OptionalError(val message: String?)
