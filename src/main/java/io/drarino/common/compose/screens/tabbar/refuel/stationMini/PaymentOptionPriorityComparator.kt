/*
 * Sorts payment options by ascending priority, lowest first, using compareValues on each option's
 * priority field.
 */
package io.drarino.common.compose.screens.tabbar.refuel.stationMini

import io.drarino.common.network.entities.PaymentOption

class PaymentOptionPriorityComparator: Comparator<PaymentOption> {

    override fun compare(first: PaymentOption, second: PaymentOption): Int {
        return compareValues(first.priority, second.priority)
    }
}
