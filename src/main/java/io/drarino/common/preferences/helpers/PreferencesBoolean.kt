/*
 * Wraps one boolean SharedPreferences entry with an in-memory cache and a BehaviorRelay.
 * Subscribers get the current value and then every change. Data-class equality covers only the
 * config, the key and the default, not the cached value.
 */
package io.drarino.common.preferences.helpers

import com.jakewharton.rxrelay3.BehaviorRelay
import io.reactivex.rxjava3.core.Observable

data class PreferencesBoolean(
    val config: PreferencesConfig,
    val key: String,
    val defaultValue: Boolean,
) {

    private var inMemoryValue: Boolean = defaultValue

    private var inMemory: Boolean = false

    // The stored value is read eagerly so the relay starts with it
    init {
        inMemoryValue = config.preferences.getBoolean(key, defaultValue)
        inMemory = true
    }

    private val valueRelay: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(inMemoryValue)

    val observable: Observable<Boolean>
        get() = valueRelay

    var value: Boolean
        get() {
            // Because init already sets inMemory, this early return is the path a read normally
            // takes.
            if (inMemory) {
                return inMemoryValue
            }

            inMemoryValue = config.preferences.getBoolean(
                /* key = */ key,
                /* defValue = */ defaultValue
            )
            inMemory = true
            valueRelay.accept(inMemoryValue)

            return inMemoryValue
        }
        set(value) {
            // Setting the same value again neither writes nor emits. A new value is saved with
            // apply(), which persists asynchronously, and is then emitted.
            if (value == inMemoryValue && inMemory) return

            inMemoryValue = value
            inMemory = true

            config.preferences.edit().putBoolean(key, value).apply()
            valueRelay.accept(inMemoryValue)
        }
}
