/*
 * Caches one plain string preference in memory and mirrors it to a relay that starts at the
 * default; the first read loads from config.preferences and emits, and each changing write emits
 * then saves with apply.
 */
package io.drarino.common.preferences.helpers

import com.jakewharton.rxrelay3.BehaviorRelay
import io.reactivex.rxjava3.core.Observable

data class PreferencesString(val config: PreferencesConfig, val key: String, val defaultValue: String) {
    private var inMemoryValue = defaultValue
    private var inMemory = false

    private val valueRelay: BehaviorRelay<String> = BehaviorRelay.createDefault(defaultValue)
    val observable: Observable<String>
        get() = valueRelay

    var value: String
        get() {
            if (inMemory) return inMemoryValue
            // The default passed to getString covers a missing key; the elvis only guards a null
            // result.
            inMemoryValue = config.preferences.getString(key, inMemoryValue) ?: inMemoryValue
            inMemory = true
            valueRelay.accept(inMemoryValue)
            return inMemoryValue
        }
        set(value) {
            if (value == inMemoryValue && inMemory) return
            inMemoryValue = value
            inMemory = true
            valueRelay.accept(value)
            config.preferences.edit()
                .putString(key, value)
                .apply()
        }
}
