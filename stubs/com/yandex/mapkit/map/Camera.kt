// Stand-in for Yandex MapKit (no registry here serves it): camera and icon values. CameraPosition is where the
// camera looks (target, zoom, azimuth and tilt in degrees), CameraUpdateReason tells camera listeners who moved it,
// and IconStyle is how a placemark's icon is placed (only kept in memory).
package com.yandex.mapkit.map

import android.graphics.PointF
import com.yandex.mapkit.geometry.Point

data class CameraPosition(val target: Point, val zoom: Float, val azimuth: Float, val tilt: Float)

enum class CameraUpdateReason { GESTURES, APPLICATION }

/** A null field means "use the default". The app passes only anchor and scale; the others stay untyped. */
class IconStyle(
    var anchor: PointF? = null,
    var rotationType: Any? = null,
    var zIndex: Float? = null,
    var flat: Boolean? = null,
    var visible: Boolean? = null,
    var scale: Float? = null,
    var tappableArea: Any? = null,
)
