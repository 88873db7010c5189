// Stand-in for Yandex MapKit (no registry here serves it): map objects kept in memory, nothing is drawn.
// A placemark holds its geometry, icon or view, icon style, zIndex, userData, visibility and tap listeners;
// collections hold their children; a clusterized collection groups placemarks that lie within the cluster radius
// (in pixels at the current zoom) and reports each group to its ClusterListener as a Cluster.
// For runs and tests: PlacemarkMapObject.tap(point) and Cluster.tap() call the tap listeners as a user's tap would;
// BaseMapObjectCollection.objects and ClusterizedPlacemarkCollection.clusters show what is on the map.
package com.yandex.mapkit.map

import com.yandex.mapkit.Animation
import com.yandex.mapkit.geometry.Point
import com.yandex.runtime.image.ImageProvider
import com.yandex.runtime.ui_view.ViewProvider
import kotlin.math.hypot

abstract class MapObject internal constructor(val parent: BaseMapObjectCollection?) {
    var userData: Any? = null
    var zIndex: Float = 0f
    var isVisible: Boolean = true
    var isDraggable: Boolean = false
    /** False once the object was removed or its collection cleared. */
    var isValid: Boolean = true
        internal set
    private val tapListeners = LinkedHashSet<MapObjectTapListener>()

    fun setVisible(visible: Boolean, animation: Animation, callback: Callback?) {
        isVisible = visible
        callback?.onTaskFinished()
    }

    fun addTapListener(listener: MapObjectTapListener) { tapListeners.add(listener) }
    fun removeTapListener(listener: MapObjectTapListener) { tapListeners.remove(listener) }

    /** Own listeners in order until one handles the tap, then the parent collections'. */
    internal fun dispatchTap(target: MapObject, point: Point): Boolean =
        tapListeners.toList().any { it.onMapObjectTap(target, point) } || parent?.dispatchTap(target, point) == true

    internal open fun invalidate() { isValid = false }
}

class PlacemarkMapObject internal constructor(parent: BaseMapObjectCollection?, var geometry: Point) : MapObject(parent) {
    var image: ImageProvider? = null
        private set
    var viewProvider: ViewProvider? = null
        private set
    var style: IconStyle = IconStyle()
        private set

    fun setIcon(image: ImageProvider) { this.image = image; viewProvider = null }
    fun setIcon(image: ImageProvider, style: IconStyle) { setIcon(image); setIconStyle(style) }
    fun setView(view: ViewProvider) { viewProvider = view; image = null }
    fun setView(view: ViewProvider, style: IconStyle) { setView(view); setIconStyle(style) }
    fun setIconStyle(style: IconStyle) { this.style = style }

    /** Taps this placemark: calls its MapObjectTapListeners with (this, point), then its collections'. */
    @JvmOverloads
    fun tap(point: Point = geometry): Boolean = isValid && dispatchTap(this, point)
}

abstract class BaseMapObjectCollection internal constructor(parent: BaseMapObjectCollection?, internal val map: Map) :
    MapObject(parent) {
    private val children = mutableListOf<MapObject>()
    /** What the collection holds now, in the order added. */
    val objects: List<MapObject> get() = children.toList()

    internal fun <T : MapObject> adopt(child: T): T = child.also { children.add(it) }

    open fun clear() {
        children.forEach { it.invalidate() }
        children.clear()
    }

    fun remove(mapObject: MapObject) {
        if (children.remove(mapObject)) mapObject.invalidate()
    }

    override fun invalidate() { clear(); super.invalidate() }
}

class MapObjectCollection internal constructor(parent: BaseMapObjectCollection?, map: Map) :
    BaseMapObjectCollection(parent, map) {
    fun addPlacemark(): PlacemarkMapObject = adopt(PlacemarkMapObject(this, Point(0.0, 0.0)))

    fun addClusterizedPlacemarkCollection(clusterListener: ClusterListener): ClusterizedPlacemarkCollection =
        adopt(ClusterizedPlacemarkCollection(this, map, clusterListener))
}

class ClusterizedPlacemarkCollection internal constructor(
    parent: BaseMapObjectCollection?, map: Map, private val clusterListener: ClusterListener
) : BaseMapObjectCollection(parent, map) {
    private var clusterRadius: Double? = null
    private var minZoom = 0
    /** The clusters formed by the last clustering. */
    var clusters: List<Cluster> = emptyList()
        private set

    fun addEmptyPlacemarks(points: List<Point>): List<PlacemarkMapObject> =
        points.map { adopt(PlacemarkMapObject(this, it)) }

    /**
     * Groups visible placemarks lying within clusterRadius pixels of a group's first placemark at the current zoom
     * (only while the zoom is below minZoom) and calls onClusterAdded for each group of two or more. Earlier
     * clusters become invalid. The map runs it again whenever its zoom changes.
     */
    fun clusterPlacemarks(clusterRadius: Double, minZoom: Int) {
        this.clusterRadius = clusterRadius
        this.minZoom = minZoom
        recluster()
    }

    internal fun recluster() {
        val radius = clusterRadius ?: return
        dropClusters()
        val zoom = map.cameraPosition.zoom
        if (zoom >= minZoom) return
        val free = objects.filterIsInstance<PlacemarkMapObject>().filter { it.isVisible }.toMutableList()
        val formed = mutableListOf<Cluster>()
        while (free.isNotEmpty()) {
            val seed = free.removeAt(0)
            val (sx, sy) = Projection.toPixels(seed.geometry, zoom)
            val near = free.filter {
                val (x, y) = Projection.toPixels(it.geometry, zoom)
                hypot(x - sx, y - sy) <= radius
            }
            if (near.isEmpty()) continue
            free.removeAll(near)
            formed.add(Cluster(this, listOf(seed) + near))
        }
        clusters = formed
        formed.forEach { clusterListener.onClusterAdded(it) }
    }

    private fun dropClusters() {
        clusters.forEach { it.invalidate() }
        clusters = emptyList()
    }

    override fun clear() { dropClusters(); super.clear() }
}

class Cluster internal constructor(collection: ClusterizedPlacemarkCollection, val placemarks: List<PlacemarkMapObject>) {
    val size: Int get() = placemarks.size
    /** The cluster's own icon, placed at the mean of its placemarks. */
    val appearance = PlacemarkMapObject(
        collection,
        Point(placemarks.map { it.geometry.latitude }.average(), placemarks.map { it.geometry.longitude }.average())
    )
    var isValid: Boolean = true
        private set
    private val tapListeners = LinkedHashSet<ClusterTapListener>()

    fun addClusterTapListener(listener: ClusterTapListener) { tapListeners.add(listener) }

    /** Taps this cluster: calls its ClusterTapListeners in order until one returns true. */
    fun tap(): Boolean = isValid && tapListeners.toList().any { it.onClusterTap(this) }

    internal fun invalidate() { isValid = false; appearance.invalidate() }
}
