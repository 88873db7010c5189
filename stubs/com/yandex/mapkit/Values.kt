// Stand-in for Yandex MapKit (no registry here serves it): the plain values the app passes around:
// ScreenPoint (pixels in the map view) and Animation (kind and duration in seconds; the stand-in moves at once).
package com.yandex.mapkit

data class ScreenPoint(val x: Float = 0f, val y: Float = 0f)

class Animation(val type: Type, val duration: Float) {
    enum class Type { SMOOTH, LINEAR }
}
