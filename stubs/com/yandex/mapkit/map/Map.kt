// Stand-in for Yandex MapKit (no registry here serves it): the map's state kept in memory, nothing is drawn.
// Map holds the camera, the root object collection and the camera and input listeners; move(...) sets the camera at
// once, re-clusters clusterized collections when the zoom changes, tells the camera listeners (APPLICATION,
// finished) and then calls the callback. MapWindow converts between the map and the view's pixels with a plain
// web-mercator projection (256-px tiles, target at the view's centre; azimuth and tilt are ignored).
// For runs and tests: Map.gesture(position, finished) moves the camera as a user's gesture would, and
// Map.tap(point)/longTap(point) call the input listeners.
package com.yandex.mapkit.map

import android.view.View
import com.yandex.mapkit.Animation
import com.yandex.mapkit.ScreenPoint
import com.yandex.mapkit.geometry.Geometry
import com.yandex.mapkit.geometry.Point
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sinh
import kotlin.math.tan

class Map internal constructor(private val window: MapWindow) {
    fun interface CameraCallback {
        fun onMoveFinished(completed: Boolean)
    }

    val mapObjects = MapObjectCollection(null, this)
    var cameraPosition = CameraPosition(Point(0.0, 0.0), 0f, 0f, 0f)
        private set
    private val cameraListeners = LinkedHashSet<CameraListener>()
    private val inputListeners = LinkedHashSet<InputListener>()

    fun addCameraListener(listener: CameraListener) { cameraListeners.add(listener) }
    fun removeCameraListener(listener: CameraListener) { cameraListeners.remove(listener) }
    fun addInputListener(listener: InputListener) { inputListeners.add(listener) }
    fun removeInputListener(listener: InputListener) { inputListeners.remove(listener) }

    /** A north-up camera that fits the geometry's bounding box into the view. */
    fun cameraPosition(geometry: Geometry): CameraPosition {
        val box = geometry.boundingBox
        val (x1, y1) = Projection.toPixels(box.southWest, 0f)
        val (x2, y2) = Projection.toPixels(box.northEast, 0f)
        val fit = min(window.width / abs(x2 - x1), window.height / abs(y2 - y1))
        val zoom = log2(fit).toFloat().coerceIn(MIN_ZOOM, MAX_ZOOM)
        return CameraPosition(Projection.fromPixels((x1 + x2) / 2, (y1 + y2) / 2, 0f), zoom, 0f, 0f)
    }

    fun move(cameraPosition: CameraPosition, animation: Animation, cameraCallback: CameraCallback?) {
        update(cameraPosition, CameraUpdateReason.APPLICATION, true)
        cameraCallback?.onMoveFinished(true)
    }

    /** Stand-in only: moves the camera as a user's gesture would (GESTURES; finished = false while it goes on). */
    @JvmOverloads
    fun gesture(cameraPosition: CameraPosition, finished: Boolean = true) =
        update(cameraPosition, CameraUpdateReason.GESTURES, finished)

    /** Stand-in only: a tap on the map (not on an object) at the given point. */
    fun tap(point: Point) = inputListeners.toList().forEach { it.onMapTap(this, point) }
    fun longTap(point: Point) = inputListeners.toList().forEach { it.onMapLongTap(this, point) }

    private fun update(position: CameraPosition, reason: CameraUpdateReason, finished: Boolean) {
        val oldZoom = cameraPosition.zoom
        cameraPosition = position.copy(zoom = position.zoom.coerceIn(MIN_ZOOM, MAX_ZOOM))
        if (cameraPosition.zoom != oldZoom) {
            mapObjects.objects.filterIsInstance<ClusterizedPlacemarkCollection>().forEach { it.recluster() }
        }
        cameraListeners.toList().forEach { it.onCameraPositionChanged(this, cameraPosition, reason, finished) }
    }

    private companion object {
        const val MIN_ZOOM = 0f
        const val MAX_ZOOM = 21f
    }
}

class MapWindow internal constructor(private val view: View) {
    val map = Map(this)
    internal val width: Int get() = view.width
    internal val height: Int get() = view.height

    fun worldToScreen(worldPoint: Point): ScreenPoint? {
        val camera = map.cameraPosition
        val (x, y) = Projection.toPixels(worldPoint, camera.zoom)
        val (cx, cy) = Projection.toPixels(camera.target, camera.zoom)
        return ScreenPoint((x - cx + width / 2.0).toFloat(), (y - cy + height / 2.0).toFloat())
    }

    fun screenToWorld(screenPoint: ScreenPoint): Point? {
        val camera = map.cameraPosition
        val (cx, cy) = Projection.toPixels(camera.target, camera.zoom)
        return Projection.fromPixels(cx + screenPoint.x - width / 2.0, cy + screenPoint.y - height / 2.0, camera.zoom)
    }
}

/** Web mercator: the whole world is 256·2^zoom pixels wide, x grows east and y grows south. */
internal object Projection {
    private const val MAX_LATITUDE = 85.05112878

    private fun worldSize(zoom: Float) = 256.0 * 2.0.pow(zoom.toDouble())

    fun toPixels(point: Point, zoom: Float): Pair<Double, Double> {
        val size = worldSize(zoom)
        val lat = Math.toRadians(point.latitude.coerceIn(-MAX_LATITUDE, MAX_LATITUDE))
        val x = (point.longitude + 180.0) / 360.0 * size
        val y = (1.0 - ln(tan(lat) + 1.0 / cos(lat)) / PI) / 2.0 * size
        return x to y
    }

    fun fromPixels(x: Double, y: Double, zoom: Float): Point {
        val size = worldSize(zoom)
        val latitude = Math.toDegrees(atan(sinh(PI * (1.0 - 2.0 * y / size))))
        return Point(latitude, x / size * 360.0 - 180.0)
    }
}
