/*
 * A field-less type that lets Moshi accept any JSON object reply and skip every field in it.
 */
package io.drarino.common.network.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class EmptyResponse
