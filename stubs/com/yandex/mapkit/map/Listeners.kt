// Stand-in for Yandex MapKit (no registry here serves it): the listener and callback interfaces the app
// implements or passes as lambdas. The stand-in calls them from PlacemarkMapObject.tap, Cluster.tap,
// ClusterizedPlacemarkCollection.clusterPlacemarks, Map.move/gesture and Map.tap/longTap.
package com.yandex.mapkit.map

import com.yandex.mapkit.geometry.Point

/** Returns true when the tap is handled; an unhandled tap goes on to the parent collections' listeners. */
fun interface MapObjectTapListener {
    fun onMapObjectTap(mapObject: MapObject, point: Point): Boolean
}

fun interface ClusterListener {
    fun onClusterAdded(cluster: Cluster)
}

fun interface ClusterTapListener {
    fun onClusterTap(cluster: Cluster): Boolean
}

fun interface CameraListener {
    fun onCameraPositionChanged(map: Map, cameraPosition: CameraPosition, reason: CameraUpdateReason, finished: Boolean)
}

interface InputListener {
    fun onMapTap(map: Map, point: Point)
    fun onMapLongTap(map: Map, point: Point)
}

/** Called when an animated change such as MapObject.setVisible(visible, animation, callback) is done. */
fun interface Callback {
    fun onTaskFinished()
}
