/*
 * Predicate that is true when a MapKit cluster is no longer valid.
 */
package io.drarino.common.services.map

import com.yandex.mapkit.map.Cluster

internal object OnClusterAddedInvalidCheck : (Cluster) -> Boolean {
    override fun invoke(it: Cluster) = !it.isValid
}
