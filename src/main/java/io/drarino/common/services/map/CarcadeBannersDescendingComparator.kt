/*
 * Sorts Float-keyed pairs largest first by passing the two first values to compareValues in
 * swapped order.
 */
package io.drarino.common.services.map

internal class CarcadeBannersDescendingComparator : Comparator<Any> {
    override fun compare(a1: Any?, a2: Any?): Int {
        // Both arguments must be Pair<Float, String?>; any other type throws ClassCastException,
        // and a null first value sorts lowest.
        return compareValues((a2 as Pair<Float, String?>).first, (a1 as Pair<Float, String?>).first)
    }
}
