package io.drarino.common.services.user

import com.squareup.moshi.Moshi
import dev.zacsweers.moshix.sealed.reflect.MoshiSealedJsonAdapterFactory

private val prettyMoshi = Moshi.Builder()
    .add(MoshiSealedJsonAdapterFactory())
    .build()

/**
 * Indented JSON of a response for the debug dumps. The Any adapter picks the adapter of the runtime
 * type (entities, maps, lists). A value Moshi can't write falls back to toString().
 */
internal fun Any.toPrettyString(): String =
    runCatching { prettyMoshi.adapter(Any::class.java).indent("  ").toJson(this) }
        .getOrElse { toString() }
