// Stand-in for Yandex MapKit (no registry here serves it): MapView is a plain FrameLayout that draws no map; its
// mapWindow keeps the map state in memory and projects between the map and this view's width and height.
package com.yandex.mapkit.mapview

import android.content.Context
import android.widget.FrameLayout
import com.yandex.mapkit.map.MapWindow

class MapView(context: Context) : FrameLayout(context) {
    val mapWindow = MapWindow(this)

    fun onStart() {}
}
