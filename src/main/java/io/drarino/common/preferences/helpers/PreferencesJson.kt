/*
 * Keeps one preference stored as JSON in config.preferences, cached in memory and mirrored to a
 * relay whose subscribers start with the default. The first read of value decodes the stored
 * string and emits it; each changing write updates the cache, emits, then saves the JSON with
 * apply.
 */
package io.drarino.common.preferences.helpers

import com.jakewharton.rxrelay3.BehaviorRelay
import com.squareup.moshi.JsonAdapter
import io.reactivex.rxjava3.core.Observable

data class PreferencesJson<T : Any>(val config: PreferencesConfig, val key: String, val defaultValue: T) {

    private val jsonAdapter: JsonAdapter<T> = config.moshi.adapter(defaultValue.javaClass)

    private var inMemoryValue = defaultValue
    private var inMemory = false

    private val valueRelay: BehaviorRelay<T> = BehaviorRelay.createDefault(defaultValue)
    val observable: Observable<T>
        get() = valueRelay

    var value: T
        get() {
            if (inMemory) return inMemoryValue
            val preferencesValue = config.preferences.getString(key, null)

            inMemoryValue = if (preferencesValue != null) {
                jsonAdapter.fromJson(preferencesValue)
            } else {
                null
            } ?: inMemoryValue
            inMemory = true
            valueRelay.accept(inMemoryValue)
            return inMemoryValue
        }
        set(value) {
            // Before the first read, a write always emits and saves, even if it equals the
            // default.
            if (value == inMemoryValue && inMemory) return
            inMemoryValue = value
            inMemory = true
            valueRelay.accept(value)
            config.preferences.edit()
                .putString(key, jsonAdapter.toJson(value))
                .apply()
        }
}
