/*
 * Holds one value in memory and mirrors each change into a BehaviorRelay, so subscribers get the
 * current value when they subscribe.
 */
package io.drarino.common.helpers

import com.jakewharton.rxrelay3.BehaviorRelay
import io.reactivex.rxjava3.core.Observable

data class ObservableData<T : Any>(val defaultValue: T) {

    private var valueInMemory: T = defaultValue
    private val valueRelay: BehaviorRelay<T> = BehaviorRelay.createDefault(defaultValue)

    val observable: Observable<T> = valueRelay


    var value: T
        get() = valueInMemory
        set(value) {
            // Equal values are dropped, so the observable only emits real changes.
            if (value == valueInMemory) {
                return
            }

            valueInMemory = value
            valueRelay.accept(value)
        }
}
