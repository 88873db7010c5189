// Stand-in for Yandex MapKit (no registry here serves it): geographic values: Point (latitude, longitude in
// degrees), BoundingBox (south-west and north-east corners) and Geometry, which here only wraps a bounding box
// for Map.cameraPosition(geometry).
package com.yandex.mapkit.geometry

data class Point(val latitude: Double, val longitude: Double)

data class BoundingBox(val southWest: Point, val northEast: Point)

class Geometry private constructor(val boundingBox: BoundingBox) {
    companion object {
        @JvmStatic fun fromBoundingBox(boundingBox: BoundingBox): Geometry = Geometry(boundingBox)
    }
}
