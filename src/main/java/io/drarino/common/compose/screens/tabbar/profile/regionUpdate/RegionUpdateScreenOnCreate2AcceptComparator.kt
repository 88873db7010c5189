/*
 * Sorts items by region in ascending natural order via compareValues, which puts a null before any
 * value.
 */
package io.drarino.common.compose.screens.tabbar.profile.regionUpdate

class RegionUpdateScreenOnCreate2AcceptComparator :
    Comparator<RegionUpdateItemModel> {
    override fun compare(o1: RegionUpdateItemModel, o2: RegionUpdateItemModel): Int =
        compareValues(o1.region, o2.region)
}
