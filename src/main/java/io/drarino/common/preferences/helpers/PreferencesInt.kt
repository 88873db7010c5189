/*
 * Wraps one int SharedPreferences entry with a lazily filled cache and a BehaviorRelay. The relay
 * starts at defaultValue and emits the stored value only on the first read of value, or on a set.
 */
package io.drarino.common.preferences.helpers

import com.jakewharton.rxrelay3.BehaviorRelay
import io.reactivex.rxjava3.core.Observable

data class PreferencesInt(
    val config: PreferencesConfig,
    val key: String,
    val defaultValue: Int,
) {

    private var inMemoryValue: Int = defaultValue

    private var inMemory: Boolean = false

    private val valueRelay: BehaviorRelay<Int> = BehaviorRelay.createDefault(defaultValue)

    val observable: Observable<Int>
        get() = valueRelay

    var value: Int
        get() {
            if (inMemory) return inMemoryValue

            // The cached default is the fallback, so a missing key reads as defaultValue.
            inMemoryValue = config.preferences.getInt(key, inMemoryValue)
            inMemory = true
            valueRelay.accept(inMemoryValue)
            return inMemoryValue
        }
        set(value) {
            // Unlike the boolean wrapper, this emits the new value before it is queued for storage
            // with apply().
            if (value == inMemoryValue && inMemory) return

            inMemoryValue = value
            inMemory = true
            valueRelay.accept(value)

            config.preferences.edit().putInt(key, value).apply()
        }
}
