/*
 * Shows gas stations on a MapKit map as clustered placemarks in three collections (available,
 * region and filtered), plus the user's position, a selection marker and two "carcade" placemarks.
 * onCreate builds the collections and fixed markers, and cleanup tears them down; the isClean flag
 * makes the two alternate. onVisibilityChanged starts or stops a reactive pipeline: it combines
 * four preference streams, works out the marker lists on a computation thread and writes
 * placemarks back on the main thread. Camera callbacks shrink pins while the user drags and
 * restore them after the camera stops. A delayed pass then picks the top stations in view and
 * restyles the best marker and the clusters. Once stations and a location are both known, a
 * one-time pass either selects a station within 50 m or frames the user together with the nearest
 * station.
 */
package io.drarino.common.services.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.compose.ui.unit.Dp
import androidx.core.content.ContextCompat

import com.jakewharton.rxrelay3.BehaviorRelay
import com.yandex.mapkit.Animation
import com.yandex.mapkit.ScreenPoint
import com.yandex.mapkit.geometry.BoundingBox
import com.yandex.mapkit.geometry.Geometry
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.CameraUpdateReason
import com.yandex.mapkit.map.Cluster
import com.yandex.mapkit.map.ClusterListener
import com.yandex.mapkit.map.ClusterTapListener
import com.yandex.mapkit.map.ClusterizedPlacemarkCollection
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.InputListener
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.MapObject
import com.yandex.mapkit.map.MapObjectTapListener
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.mapkit.mapview.MapView
import com.yandex.runtime.image.ImageProvider
import com.yandex.runtime.ui_view.ViewProvider

import io.drarino.common.compose.screens.feedback.overall.FeedbackOverallScreen
import io.drarino.common.compose.screens.tabbar.TabBarScreen
import io.drarino.common.compose.screens.tabbar.refuel.RefuelScreen
import io.drarino.common.compose.screens.tabbar.refuel.refuelTop.RefuelTopModel
import io.drarino.common.compose.screens.tabbar.refuel.refuelTop.RefuelTopState
import io.drarino.common.model.Model
import io.drarino.common.network.entities.GasStationMinimum
import io.drarino.common.network.entities.isCoffeeAvailable
import io.drarino.common.network.entities.location
import io.drarino.common.preferences.helpers.PreferencesList
import io.drarino.common.services.ServiceInterface
import io.drarino.turbo.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.Random
import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * The class registers itself as the listener for clusters, cluster taps, placemark taps, camera
 * moves and map input, so every map callback lands in this one instance and shares its fields.
 * Most public entry points post their work to the main looper, so map objects and these fields are
 * changed on the main thread.
 */
class MapService(val context: Context): ServiceInterface, ClusterListener, ClusterTapListener, MapObjectTapListener, CameraListener, InputListener {

    /**
     * Created on first access with the service's context and sized to fill its parent; every other
     * member reaches the map through this view's mapWindow.
     */
    val mapView by lazy {
        MapView(context).apply {
            tag = "static"
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Lifecycle work happens in onCreate, cleanup and onVisibilityChanged, not in these two hooks.
     */
    override fun onPause() { }
    override fun onResume() { }

    /**
     * Starts true so the first onCreate runs. onCreate sets it to false and cleanup sets it back,
     * so repeated calls of either one do nothing until the other has run.
     */
    private var isClean: Boolean = true
    /**
     * Metres, because Location.distanceTo returns metres. It is both the radius of the circle on
     * which carcade spots are tried and the radius that decides which stations count as near the
     * center.
     */
    private val markerDistance = 500f
    /**
     * A single listener instance, so cleanup can remove exactly the listener that
     * createCarcadeBanners added to both carcade markers.
     */
    private val carcadeListener: MapObjectTapListener by lazy { MapServiceCarcadeListener() }
    private var markerCarcadeBig: PlacemarkMapObject? = null
    private var markerCarcadeSmall: PlacemarkMapObject? = null
    /**
     * Holds the one-shot placement job started by createCarcadeBanners.
     */
    private var carcadeBag = CompositeDisposable()
    /**
     * Holds the one-second delayed restore that is scheduled when the camera stops. minimizePins
     * and onVisibilityChanged(false) clear it and replace it, which cancels a pending restore.
     */
    private var animationBag = CompositeDisposable()
    /**
     * The three collections are created with this class as ClusterListener. onClusterAdded tells
     * them apart by comparing a cluster's placemark parent against these references.
     */
    private var availableCollection: ClusterizedPlacemarkCollection? = null
    private var regionCollection: ClusterizedPlacemarkCollection? = null
    private var filteredCollection: ClusterizedPlacemarkCollection? = null
    private var markerForUser: PlacemarkMapObject? = null
    private var markerForSelection: PlacemarkMapObject? = null
    /**
     * Holds only clusters of the available collection, so updateTopStations can recolor them.
     * Entries that are no longer valid are pruned before each use.
     */
    private val clusters: MutableList<Cluster> = mutableListOf()
    /**
     * Passed as the first argument of every clusterPlacemarks call, always together with 15 as the
     * second.
     */
    private val clusterDistance = 60.0

    /**
     * Starts empty, and hideSelectedStation resets it to empty. While it holds a non-blank id,
     * updateTopStations returns early, so the top list is not recalculated under a selected
     * station.
     */
    val selectedId = BehaviorRelay.createDefault("")
    /**
     * The lists last written into each collection. The pipeline compares its new lists against
     * these and rebuilds a collection only when the lists differ.
     */
    private var availableMarkers = emptyList<MapStationWithMarker>()
    private var regionMarkers = emptyList<MapStationWithMarker>()
    private var filteredMarkers = emptyList<MapStationWithMarker>()
    /**
     * First component of the last combined preference value. Setting it to null guarantees the
     * next emission counts as changed and wipes all three collections.
     */
    private var lastFilters: List<String>? = null
    /**
     * Last point that moveTo was asked to center on. Taps and drag gestures clear it;
     * updateFocusRegion acts only while it is set.
     */
    private var lastTarget: Point? = null

    private val layoutInflater by lazy { LayoutInflater.from(context) }
    /**
     * Fallback view for getViewProvider when a key has no entry. Its label is hidden, so it
     * renders as a bare pin.
     */
    private val defaultPinView by lazy {
        val pinView = layoutInflater.inflate(R.layout.map_pin, null, false)
        pinView.clipToOutline = false
        pinView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val textView = pinView.findViewById<TextView>(R.id.pinText)!!
        textView.visibility = View.GONE
        pinView
    }
    private val defaultPinViewProvider by lazy { ViewProvider(defaultPinView) }
    /**
     * Keyed by pin key: activePin, filteredPin, regionPin, each brand from the settings colors,
     * and each of these with "_" plus the coffee or best label appended. The color map holds the
     * base color for each unsuffixed key.
     */
    private val pinViewProviderMap = mutableMapOf<String, ViewProvider>()
    private val pinViewColorMap = mutableMapOf<String, Int>()
    /**
     * Keyed by label text rather than pin key, so every coffee pin shares one anchor and every
     * best pin shares another, whatever the brand.
     */
    private val pinViewOffsetMap = mutableMapOf<String, PointF>()
    private val activePin = "active"
    private val filteredPin = "filtered"
    private val regionPin = "region"

    /**
     * Upper-cased string resource. It is both the text drawn on the pin and the suffix of the pin
     * key, so the keys built here and in the pipeline match.
     */
    private val coffeePinText: String by lazy { context.getString(R.string.location_coffee).uppercase() }
    private val bestPinText: String by lazy { context.getString(R.string.location_best).uppercase() }

    /**
     * Holds the station pipeline subscription; stationsUpdatesStart and stationsUpdatesStop
     * replace it.
     */
    private var disposeBag = CompositeDisposable()
    /**
     * All stations from the latest pipeline result. Selection lookups, the closest-station logic
     * and the top-station filter read from it, and an empty list makes each of them bail out.
     */
    private var stationsWithMarker = mutableListOf<MapStationWithMarker>()
    /**
     * Set true 150 ms after the first pipeline result is applied; together with locationUpdated it
     * gates stationFirstUpdate.
     */
    private var stationsLoaded: Boolean = false
    private var userLocation: Location? = null
    private var locationUpdated: Boolean = false
    /**
     * One-shot flags for framing the nearest station and for opening it. cleanup sets both back to
     * true so the first-time logic runs again after the next onCreate.
     */
    private var stationShowNeeded = true
    private var stationOpenNeeded = true
    /**
     * Set by openClosestStation when the nearest station is within range but the refuel tab is not
     * on top.
     */
    private var closestStation: MapStationWithMarker? = null
    /**
     * Up to 10 stations nearest the user, emptied at the start of each stationFirstUpdate pass and
     * filled by whichever of the two closest-station methods runs first.
     */
    private var closestStations: List<MapStationWithMarker> = emptyList()
    /**
     * Metres: the nearest station is opened automatically only when it is at most this far from
     * the user.
     */
    private val openStationDistanceM = 50f

    // Minimize station view
    private var isMinimized: Boolean? = null

    // Callbacks
    var onAzimuthChange: ((Float) -> Unit)? = null
    /**
     * Called on every camera change, including each frame of an animation; onAzimuthChange fires
     * only when a move has finished.
     */
    var onZoomChange: ((Float) -> Unit)? = null

    // Carcade
    var isCarcadeVisible = false
        set(value) {
            // The visibility of both carcade markers is reapplied at once with the current camera,
            // so toggling the flag takes effect without waiting for a camera move.
            field = value
            updateCarcadeVisibility(mapView.mapWindow.map.cameraPosition)
        }

    /**
     * Tries random points on a 500 m circle around the first location and keeps those that project
     * inside the view margins. It places both carcade markers, hidden, at the kept point farthest
     * from any station near the center; updateCarcadeVisibility then shows the marker that fits
     * the zoom. An empty list returns at once.
     */
    private fun createCarcadeBanners(locations: List<Location>) {
        val center = locations.firstOrNull() ?: return

        // Includes the center itself at distance 0, so every candidate is scored against at least
        // one location.
        val nearbyLocations = locations.filter { it.distanceTo(center) <= markerDistance }

        // Each entry pairs a candidate's distance to its nearest station with the candidate
        // location.
        val carcade = mutableListOf<Pair<Float, Location?>>()
        val random = Random()

        // Pixel margins from density: 138 dp are kept free at the bottom and 30 dp on the other
        // sides. At density 3 these are 414 px and 90 px.
        val scaleTopShift = 138 * context.resources.displayMetrics.density
        val scaleXShift = 30 * context.resources.displayMetrics.density

        // The work runs inside a subscription on the main thread because it reads the view size
        // and projects points through mapWindow.
        carcadeBag.add(
            Observable.just(Unit)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // At most 100 attempts, stopping early once 5 candidates pass the margin
                    // check.
                    var i = 100
                    while (carcade.size < 5 && i > 0) {
                        // About 111,000 m span one degree of latitude, so 500 m is about 0.0045
                        // degrees.
                        val radiusInDegrees = markerDistance / 111000f

                        // Random point on the circle of markerDistance around the center
                        val t = random.nextDouble() * (2 * Math.PI)
                        val x = Math.cos(t) * radiusInDegrees
                        val y = radiusInDegrees * Math.sin(t)

                        // A degree of longitude shrinks with cos(latitude), so the east-west
                        // offset is widened to keep the point 500 m away. At latitude 60, cos is
                        // 0.5 and the offset doubles.
                        val new_x = x / cos(Math.toRadians(center.latitude))

                        val foundLongitude = new_x + center.longitude
                        val foundLatitude = y + center.latitude
                        val foundLocation = Location("random").also {
                            it.longitude = foundLongitude
                            it.latitude = foundLatitude
                        }
                        val foundPoint = Point(foundLocation.latitude, foundLocation.longitude)
                        // A null result or an exception from worldToScreen falls back to a default
                        // ScreenPoint instead of aborting the loop.
                        val pointScreen = try { mapView.mapWindow.worldToScreen(foundPoint) ?: ScreenPoint() } catch (ex: Throwable) { ScreenPoint() }

                        // Only candidates inside the view minus the side margins and the taller
                        // bottom margin are scored.
                        if (pointScreen.x > scaleXShift
                            && pointScreen.y > scaleXShift
                            && pointScreen.x < mapView.width - scaleXShift
                            && pointScreen.y < mapView.height - scaleTopShift) {
                            // Finds the distance from the candidate to its nearest station near
                            // the center. The center is itself in nearbyLocations at distance 0, so
                            // the list is never empty and Float.MAX_VALUE is never the result.
                            val nearestDistance = nearbyLocations.fold((Float.MAX_VALUE)) { result, current ->
                                val distance = abs(current.distanceTo(foundLocation))
                                if (distance < result) distance else result
                            }
                            carcade.add(Pair(nearestDistance, foundLocation))
                        }
                        i -= 1
                    }
                    // Sorting by distance, largest first, puts the candidate farthest from every
                    // nearby station at the head of the list.
                    if (carcade.size > 1) { carcade.sortByDescending { it.first }}
                    // If no candidate passed the checks, nothing is placed and any earlier carcade
                    // markers stay where they were.
                    carcade.firstOrNull()?.second?.let { location ->
                        val point = Point(location.latitude, location.longitude)
                        // A marker that is still valid is reused and only moved. A missing or
                        // invalidated one, for example after onCreate cleared all map objects, is
                        // recreated with its icon.
                        if (markerCarcadeBig?.isValid != true) {
                            markerCarcadeBig = mapView.mapWindow.map.mapObjects.addPlacemark()
                            markerCarcadeBig?.setIcon(
                                ImageProvider.fromResource(context, R.drawable.ic_map_carcade_big),
                                IconStyle().also { it.anchor = PointF(0.2282f, 0.5f) }
                            )
                        }
                        markerCarcadeBig?.geometry = point
                        // zIndex 999 draws the marker above the pins (at most 6) and the user
                        // marker. It starts hidden and is made visible only by the zoom check in
                        // updateCarcadeVisibility.
                        markerCarcadeBig?.zIndex = 999f
                        markerCarcadeBig?.isDraggable = false
                        markerCarcadeBig?.isVisible = false
                        markerCarcadeBig?.addTapListener(carcadeListener)

                        if (markerCarcadeSmall?.isValid != true) {
                            markerCarcadeSmall = mapView.mapWindow.map.mapObjects.addPlacemark()
                            markerCarcadeSmall?.setIcon(
                                ImageProvider.fromResource(context, R.drawable.ic_map_carcade_small)
                            )
                        }
                        markerCarcadeSmall?.geometry = point
                        markerCarcadeSmall?.zIndex = 999f
                        markerCarcadeSmall?.isDraggable = false
                        markerCarcadeSmall?.isVisible = false
                        markerCarcadeSmall?.addTapListener(carcadeListener)
                        updateCarcadeVisibility(mapView.mapWindow.map.cameraPosition)
                    }
                }
        )
    }

    /**
     * Zoom bands: the big marker at zoom 15 and above, the small one strictly between 12 and 15,
     * neither at 12 or below. For example, zoom 14 shows only the small marker and 15 only the big
     * one. The isValid checks skip placemarks the map has already removed.
     */
    private fun updateCarcadeVisibility(camera: CameraPosition) {
        if (isCarcadeVisible) {
            if (markerCarcadeBig?.isValid == true) markerCarcadeBig?.isVisible = camera.zoom >= 15
            if (markerCarcadeSmall?.isValid == true) markerCarcadeSmall?.isVisible = camera.zoom < 15 && camera.zoom > 12
        } else {
            if (markerCarcadeBig?.isValid == true) markerCarcadeBig?.isVisible = false
            if (markerCarcadeSmall?.isValid == true) markerCarcadeSmall?.isVisible = false
        }
    }

    // Events >>>>>>
    override fun onCameraPositionChanged(
        map: Map,
        cameraPosition: CameraPosition,
        reason: CameraUpdateReason,
        finished: Boolean)
    {
        // The carcade markers and the zoom callback are updated on every camera frame,
        // mid-animation included.
        updateCarcadeVisibility(cameraPosition)
        onZoomChange?.invoke(cameraPosition.zoom)

        // While a user drag is in progress, dropping lastTarget stops updateFocusRegion from
        // recentering, and the pins shrink.
        if (reason == CameraUpdateReason.GESTURES && !finished) {
            lastTarget = null
            minimizePins()
        }

        // When a move finishes with minimized pins, they are restored one second later. A new drag
        // in that second calls minimizePins, which clears animationBag and so cancels the pending
        // restore.
        if (finished) {
            onAzimuthChange?.invoke(cameraPosition.azimuth)

            if (isMinimized == true) {
                animationBag.add(
                    Observable.timer(1, TimeUnit.SECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            if (isMapScreenVisible()) {
                                // The screen may have changed during the delay, and isMinimized
                                // may already be false if onVisibilityChanged restored the pins;
                                // in that case only the top stations are refreshed.
                                if (isMinimized == true) maximizePins() else updateTopStations()
                            }
                        }
                )
            } else {
                // When pins were never minimized, the top list is refreshed directly after each
                // finished move.
                updateTopStations()
            }
        }
    }

    /**
     * Styles each new cluster by the collection it came from: available clusters show a count
     * bubble, or the plain active pin while minimized; region and filtered clusters show their pin
     * views. Clusters are drawn at half scale while minimized and at full scale otherwise.
     */
    override fun onClusterAdded(cluster: Cluster) {
        val scale = if (isMinimized == true) 0.5f else 1.0f
        // In this positional IconStyle constructor, the first argument is a centered anchor and
        // the sixth is the scale.
        val iconStyle = IconStyle(PointF(0.5f, 0.5f), null, null, null, null, scale, null)

        clusters.removeAll { !it.isValid }
        // The collection is found through the parent of the first placemark. A cluster with no
        // placemarks gives null and falls through to the filtered styling.
        val targetCollection = cluster.placemarks.firstOrNull()?.parent

        if (targetCollection == availableCollection) {
            if (isMinimized == true) cluster.appearance.setView(getViewProvider(activePin))
            else {
                val clusterBackground = ContextCompat.getColor(context, R.color.cluster_default)
                val clusterBitmap = createClusterBitmap(cluster.size.toString(), clusterBackground)
                cluster.appearance.setIcon(ImageProvider.fromBitmap(clusterBitmap))
            }
            // zIndex 5 for available, 4 for region and 2 for filtered keeps the same stacking
            // order as the single placemarks.
            cluster.appearance.zIndex = 5f
            cluster.appearance.setIconStyle(iconStyle)
            cluster.addClusterTapListener(this)
            // Only available clusters are tracked for the best-cluster recoloring in
            // updateTopStations.
            clusters.add(cluster)

        } else if (targetCollection == regionCollection) {
            cluster.appearance.setView(getViewProvider(regionPin))
            cluster.appearance.zIndex = 4f
            cluster.appearance.setIconStyle(iconStyle)
            cluster.addClusterTapListener(this)

        } else {
            cluster.appearance.setView(getViewProvider(filteredPin))
            cluster.appearance.zIndex = 2f
            cluster.appearance.setIconStyle(iconStyle)
            cluster.addClusterTapListener(this)
        }
    }

    /**
     * Zooms toward the bounds of the tapped cluster's placemarks. The fit zoom is reduced by 0.9
     * to leave a margin. If that would zoom in by less than 1.5 levels, the camera instead zooms
     * in by exactly 1.5 around the cluster. Returning true consumes the tap.
     */
    override fun onClusterTap(cluster: Cluster): Boolean {
        val map = mapView.mapWindow.map
        // Latitudes and longitudes are sorted separately, so the first and last entries are the
        // corners of the bounding box.
        val lats = cluster.placemarks.map { it.geometry.latitude }.sorted()
        val lons = cluster.placemarks.map { it.geometry.longitude }.sorted()
        // A cluster without placemarks returns false and leaves the tap to other listeners.
        val startLat = lats.firstOrNull() ?: return false
        val endLat = lats.lastOrNull() ?: return false
        val startLon = lons.firstOrNull() ?: return false
        val endLon = lons.lastOrNull() ?: return false
        val boundingBox = BoundingBox(Point(startLat, startLon), Point(endLat, endLon))
        val geometry = Geometry.fromBoundingBox(boundingBox)
        val baseCameraPosition = map.cameraPosition(geometry)

        val target = baseCameraPosition.target
        val zoom = baseCameraPosition.zoom - 0.9f
        val azimuth = baseCameraPosition.azimuth
        val tilt = baseCameraPosition.tilt

        var targetAdjusted = target
        var zoomAdjusted = zoom
        // Example: current zoom 11 and fit zoom 12.2 give 11.3, a gain of 0.3, which is below 1.5.
        // The camera then moves to zoom 12.5 centered on the cluster.
        if (zoom - map.cameraPosition.zoom < 1.5f) {
            targetAdjusted = cluster.appearance.geometry
            zoomAdjusted = map.cameraPosition.zoom + 1.5f
        }

        val cameraPosition = CameraPosition(targetAdjusted, zoomAdjusted, azimuth, tilt)
        val animation = Animation(Animation.Type.SMOOTH, 0.3f)
        map.move(cameraPosition, animation, null)

        return true
    }

    /**
     * A tap on empty map clears the selection, which also brings back the top-stations panel.
     */
    override fun onMapTap(map: Map, point: Point) {
        lastTarget = null
        hideSelectedStation()
    }
    override fun onMapLongTap(map: Map, point: Point) {
        lastTarget = null
    }

    /**
     * Station placemarks carry their id as a String userData, set by the pipeline. Any other
     * tapped object returns false and is not handled here.
     */
    override fun onMapObjectTap(mapObject: MapObject, point: Point): Boolean {
        lastTarget = null
        val stationId = mapObject.userData as? String ?: return false
        selectStation(stationId = stationId)
        return true
    }

    /**
     * Registers the input and camera listeners and clears every map object, carcade markers
     * included. It then creates three fresh clustered collections and places the user marker and
     * the hidden selection marker at the default location. Finally it builds the pin views.
     */
    override fun onCreate() {
        if (!isClean) return
        isClean = false

        mapView.mapWindow.map.addInputListener(this)
        mapView.mapWindow.map.addCameraListener(this)

        // After this clear the old collection references are stale; the try blocks below tolerate
        // any error thrown by clearing or detaching them.
        mapView.mapWindow.map.mapObjects.clear()

        try { availableCollection?.clear(); availableCollection?.removeTapListener(this) } catch (ex: Throwable) { }
        availableCollection = mapView.mapWindow.map.mapObjects.addClusterizedPlacemarkCollection(this).also { it.addTapListener(this) }
        // The stored marker lists are emptied, so the next pipeline result differs from them and
        // fills the new collections.
        availableMarkers = emptyList()

        try { regionCollection?.clear(); regionCollection?.removeTapListener(this) } catch (ex: Throwable) { }
        regionCollection = mapView.mapWindow.map.mapObjects.addClusterizedPlacemarkCollection(this).also { it.addTapListener(this) }
        regionMarkers = emptyList()

        try { filteredCollection?.clear(); filteredCollection?.removeTapListener(this) }
        catch (ex: Throwable) { }
        filteredCollection = mapView.mapWindow.map.mapObjects.addClusterizedPlacemarkCollection(this).also { it.addTapListener(this) }
        filteredMarkers = emptyList()
        lastFilters = null

        val locationDefault = Model.shared.locationService.locationDefault
        val locationPoint = Point(locationDefault.latitude, locationDefault.longitude)

        markerForUser = mapView.mapWindow.map.mapObjects.addPlacemark()
        // Stays at the default location until updateLocation moves it.
        markerForUser?.geometry = locationPoint
        markerForUser?.setIcon(ImageProvider.fromResource(context, R.drawable.ic_map_location))
        markerForUser?.zIndex = 1f
        markerForUser?.isDraggable = false
        markerForUser?.isVisible = true

        val anchor = IconStyle(PointF(0.5f, 0.916f), null, null, null, null, null, null)
        markerForSelection = mapView.mapWindow.map.mapObjects.addPlacemark()
        markerForSelection?.geometry = locationPoint
        markerForSelection?.setIcon(ImageProvider.fromResource(context, R.drawable.ic_map_selected))
        // zIndex 6 draws the selection marker above all pins, whose highest zIndex is 5.
        markerForSelection?.zIndex = 6f
        markerForSelection?.isDraggable = false
        markerForSelection?.isVisible = false
        markerForSelection?.setIconStyle(anchor)

        // Pin views are built from the settings colors as they are at this moment; later color
        // changes are not picked up until the next onCreate.
        updatePinViewMaps()
    }

    /**
     * Reverses onCreate: it hides the fixed markers, clears and detaches the collections, removes
     * the carcade markers and the map listeners, resets the one-shot flags and drops the pin-view
     * caches. The station subscription is stopped by onVisibilityChanged(false), not here.
     */
    fun cleanup() {
        if (isClean) return
        isClean = true

        try {
            markerForSelection?.isVisible = false
            markerForUser?.isVisible = false
        } catch (ex: Throwable) { }

        lastFilters = null
        // Emptying the station list makes stationFirstUpdate and updateTopStations bail out until
        // the pipeline delivers again.
        stationsWithMarker.clear()

        availableMarkers = emptyList()
        try { availableCollection?.clear(); availableCollection?.removeTapListener(this) }
        catch (ex: Throwable) { }
        availableCollection = null

        regionMarkers = emptyList()
        try { regionCollection?.clear(); regionCollection?.removeTapListener(this) }
        catch (ex: Throwable) { }
        regionCollection = null

        filteredMarkers = emptyList()
        try { filteredCollection?.clear(); filteredCollection?.removeTapListener(this) }
        catch (ex: Throwable) { }
        filteredCollection = null

        markerCarcadeBig?.let {
            try {
                mapView.mapWindow.map.mapObjects.remove(it)
                it.removeTapListener(carcadeListener)
            } catch (ex: Throwable) { }
        }
        markerCarcadeSmall?.let {
            try {
                mapView.mapWindow.map.mapObjects.remove(it)
                it.removeTapListener(carcadeListener)
            } catch (ex: Throwable) { }
        }

        mapView.mapWindow.map.removeInputListener(this)
        mapView.mapWindow.map.removeCameraListener(this)

        // Both first-time actions will run again after the next onCreate.
        stationShowNeeded = true
        stationOpenNeeded = true

        // The caches are cleared, so getViewProvider returns the default pin until onCreate
        // rebuilds them.
        pinViewProviderMap.clear()
        pinViewColorMap.clear()
        pinViewOffsetMap.clear()
    }

    /**
     * Posted to the main looper, so it can be called from any thread. It stores the location,
     * tries the first-time station logic, and then recreates the user marker if the map
     * invalidated it before moving it.
     */
    fun updateLocation(input: Location) {
        Handler(Looper.getMainLooper()).post {
            userLocation = input

            locationUpdated = true
            // Runs before the marker moves; it needs both loaded stations and a location, so the
            // first location may trigger the automatic framing or opening.
            stationFirstUpdate()

            if (markerForUser?.isValid != true) {
                markerForUser = mapView.mapWindow.map.mapObjects.addPlacemark()
                markerForUser?.setIcon(ImageProvider.fromResource(context, R.drawable.ic_map_location))
                markerForUser?.zIndex = 1f
                markerForUser?.isDraggable = false
            }
            // The user marker is shown only while location permissions are granted.
            markerForUser?.isVisible = Model.shared.locationService.isPermissionsGranted()
            markerForUser?.geometry = Point(input.latitude, input.longitude)
        }
    }

    /**
     * Becoming visible restores the user marker, resets pin scaling, runs the first-time logic and
     * starts the station pipeline and location updates. Becoming hidden cancels a pending pin
     * restore and stops location updates and the pipeline.
     */
    fun onVisibilityChanged(visibility: Boolean) {
        Handler(Looper.getMainLooper()).post {
            if (visibility) {
                try {
                    if (markerForUser?.isValid != true) {
                        markerForUser = mapView.mapWindow.map.mapObjects.addPlacemark()
                        markerForUser?.setIcon(ImageProvider.fromResource(context, R.drawable.ic_map_location))
                        markerForUser?.zIndex = 1f
                        markerForUser?.isDraggable = false
                    }
                    markerForUser?.isVisible = Model.shared.locationService.isPermissionsGranted()
                } catch (ex: Throwable) { }
                // isMinimized is null only between here and maximizePins, which sets it to false.
                // While it is null, minimizePins skips its one-time setup.
                isMinimized = null
                maximizePins()
                stationFirstUpdate()
                stationsUpdatesStart()
                updateCarcadeVisibility(mapView.mapWindow.map.cameraPosition)
                Model.shared.locationService.startLocationUpdates()
            } else {
                animationBag.clear()
                animationBag = CompositeDisposable()
                Model.shared.locationService.stopLocationUpdates()
                stationsUpdatesStop()
            }
        }
    }
    // Events <<<<<<

    // Station processing >>>>>>
    private fun stationsUpdatesStop() {
        // Clearing and then replacing the bag disposes the running subscription, and the next
        // start adds to a fresh bag.
        disposeBag.clear()
        disposeBag = CompositeDisposable()
    }

    private fun stationsUpdatesStart() {
        disposeBag.clear()
        disposeBag = CompositeDisposable()

        // Nothing subscribes unless the refuel tab is on top; onVisibilityChanged(true) is then
        // the path that starts it.
        if (!isMapScreenVisible()) return

        // Each preference stream is deduplicated, so combineLatest emits only when one of them
        // really changes. The first emission waits until all four have produced a value.
        disposeBag.add(
            Observable.combineLatest(
                Model.shared.preferences.mapFuelTypes.observable.distinctUntilChanged(),
                Model.shared.preferences.locationIdObservable.distinctUntilChanged(),
                Model.shared.preferences.regionLockedObservable.distinctUntilChanged(),
                Model.shared.preferences.cacheForStations.observable.distinctUntilChanged(),
                StationsUpdatesCombiner
            )
                // Check if need to clean up fast
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .map {
                    // The first stage, on the main thread, wipes everything when the first
                    // component of the combined value changed or when any stored placemark was
                    // invalidated. Emptying the stored lists makes the later comparison treat
                    // every new list as changed.
                    stationsWithMarker.clear()

                    val availableInvalid = availableMarkers.any { it.marker?.isValid != true }
                    val filteredInvalid = filteredMarkers.any { it.marker?.isValid != true }
                    val regionInvalid = regionMarkers.any { it.marker?.isValid != true }

                    if (lastFilters != it.first || availableInvalid || filteredInvalid || regionInvalid) {
                        lastFilters = it.first

                        availableMarkers = emptyList()
                        // If clearing a stale collection throws, a new collection is added with
                        // this class as cluster and tap listener.
                        try { availableCollection?.clear() }
                        catch (ex: Throwable) {
                            availableCollection = mapView.mapWindow.map.mapObjects.addClusterizedPlacemarkCollection(this)
                            availableCollection?.addTapListener(this)
                        }

                        regionMarkers = emptyList()
                        try { regionCollection?.clear() }
                        catch (ex: Throwable) {
                            regionCollection = mapView.mapWindow.map.mapObjects.addClusterizedPlacemarkCollection(this)
                            regionCollection?.addTapListener(this)
                        }

                        filteredMarkers = emptyList()
                        try { filteredCollection?.clear() }
                        catch (ex: Throwable) {
                            filteredCollection = mapView.mapWindow.map.mapObjects.addClusterizedPlacemarkCollection(this)
                            filteredCollection?.addTapListener(this)
                        }
                        // The placemark behind topMarker was cleared, so it must not be restyled
                        // later.
                        topMarker = null
                    }

                    it
                }
                // Check what need to change in marker collection
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .map(StationsUpdatesMapper)
                // Set new markers in collection
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->
                        if (!isMapScreenVisible()) return@subscribe

                        topMarker = null
                        val colors = Model.shared.preferences.settings.value.colors

                        stationsWithMarker.clear()
                        stationsWithMarker.addAll(result.first)

                        // The collection is rebuilt only when the new list is not equal to the one
                        // last written.
                        if (result.second.first != availableMarkers) {
                            availableCollection?.clear()

                            // addEmptyPlacemarks returns one placemark per point in the same
                            // order, so the index ties each placemark back to its station.
                            availableCollection?.addEmptyPlacemarks(
                                result.second.first.map { Point(it.station.latitude, it.station.longitude) }
                            )?.forEachIndexed { index, placemark ->
                                if (index < result.second.first.size) {
                                    val station = result.second.first[index]
                                    // The key is the station's brand if the settings define a
                                    // color for it, otherwise activePin. Coffee stations get the
                                    // coffee suffix and the coffee label's anchor. For example,
                                    // brand "B" with coffee becomes "B_" followed by the coffee
                                    // text. Keys without a built view fall back to the default
                                    // pin.
                                    var key = activePin
                                    var offset = PointF(0.5f, 0.5f)
                                    if (colors.containsKey(station.brand)) {
                                        key = station.brand
                                    }
                                    var maximizedKey = key
                                    if (station.station.isCoffeeAvailable()) {
                                        maximizedKey = "${key}_$coffeePinText"
                                        offset = pinViewOffsetMap[coffeePinText] ?: offset
                                    }

                                    val viewProvider = getViewProvider(maximizedKey)
                                    val style = IconStyle().also { it.anchor = offset }

                                    placemark?.zIndex = 5f
                                    placemark?.userData = station.station.id
                                    placemark?.setView(viewProvider, style)

                                    // The placemark, both keys and the anchor are written back
                                    // onto the station objects. minimizePins, maximizePins and
                                    // updateTopStations later restyle from these fields without
                                    // rebuilding anything.
                                    result.second.first[index].marker = placemark
                                    result.second.first[index].minimizedKey = key
                                    result.second.first[index].maximizedKey = maximizedKey
                                    result.second.first[index].maximizedOffset = offset
                                }
                            }
                            // Clustering is applied after all placemarks are added, using the same
                            // radius and zoom arguments as everywhere else.
                            availableCollection?.clusterPlacemarks(clusterDistance, 15)
                            availableMarkers = result.second.first
                        }

                        if (result.second.second != regionMarkers) {
                            regionCollection?.clear()

                            regionCollection?.addEmptyPlacemarks(
                                result.second.second.map { Point(it.station.latitude, it.station.longitude) }
                            )?.forEachIndexed { index, placemark ->
                                if (index < result.second.second.size) {
                                    val station = result.second.second[index]
                                    // Region stations always use the region color, whatever their
                                    // brand.
                                    val key = regionPin
                                    var offset = PointF(0.5f, 0.5f)

                                    var maximizedKey = key
                                    if (station.station.isCoffeeAvailable()) {
                                        maximizedKey = "${key}_$coffeePinText"
                                        offset = pinViewOffsetMap[coffeePinText] ?: offset
                                    }

                                    val viewProvider = getViewProvider(maximizedKey)
                                    val style = IconStyle().also { it.anchor = offset }

                                    placemark?.zIndex = 4f
                                    placemark?.userData = station.station.id
                                    placemark?.setView(viewProvider, style)

                                    result.second.second[index].marker = placemark
                                    result.second.second[index].minimizedKey = key
                                    result.second.second[index].maximizedKey = maximizedKey
                                    result.second.second[index].maximizedOffset = offset
                                }
                            }
                            regionCollection?.clusterPlacemarks(clusterDistance, 15)
                            regionMarkers = result.second.second
                        }

                        if (result.second.third != filteredMarkers) {
                            filteredCollection?.clear()

                            filteredCollection?.addEmptyPlacemarks(
                                result.second.third.map { Point(it.station.latitude, it.station.longitude) }
                            )?.forEachIndexed { index, placemark ->
                                if (index < result.second.third.size) {
                                    val station = result.second.third[index]
                                    // Filtered pins have no labeled variant: both keys are
                                    // filteredPin, so minimizing only rescales them.
                                    val viewProvider = getViewProvider(filteredPin)
                                    val style = IconStyle()

                                    placemark?.zIndex = 2f
                                    placemark?.userData = station.station.id
                                    placemark?.setView(viewProvider, style)

                                    result.second.third[index].marker = placemark
                                    result.second.third[index].minimizedKey = filteredPin
                                    result.second.third[index].maximizedKey = filteredPin
                                }
                            }
                            filteredCollection?.clusterPlacemarks(clusterDistance, 15)
                            filteredMarkers = result.second.third
                        }

                        // stationsLoaded becomes true only here, 150 ms after the markers are set,
                        // so stationFirstUpdate cannot pass its guard earlier. The top list is
                        // refreshed at the same time.
                        Handler(Looper.getMainLooper()).postDelayed({
                            updateTopStations()
                            stationsLoaded = true
                            stationFirstUpdate()
                        }, 150)
                    },
                    {
                        // On error, all markers and stored lists are reset, and with lastFilters
                        // at null the resubscription below rebuilds every collection.
                        lastFilters = null

                        stationsWithMarker.clear()

                        availableMarkers = emptyList()
                        availableCollection?.clear()

                        regionMarkers = emptyList()
                        regionCollection?.clear()

                        filteredMarkers = emptyList()
                        filteredCollection?.clear()

                        stationsUpdatesStart()
                    }
                )
        )
    }

    /**
     * Looks the id up in the current stations. When found, it moves the camera to the station at
     * zoom 15, records the point as lastTarget, passes completion through SelectStationAction and
     * shows the selection marker. A null or unknown id hides the selection instead.
     */
    fun selectStation(stationId: String?, completion: (() -> Unit)? = null) {
        Handler(Looper.getMainLooper()).post {
            stationsWithMarker.firstOrNull { it.id == stationId }?.station?.let {
                val location = it.location
                val point = Point(location.latitude, location.longitude)
                moveTo(point, false, 15f, null, true, SelectStationAction(this, it, completion))
                showSelectedStation(point)
            } ?: hideSelectedStation()
        }
    }

    /**
     * Never zooms out: current zoom 12 becomes 15, while 17 stays 17. A null azimuth keeps the
     * current rotation.
     */
    fun animateToLocation(location: Location, azimuth: Float? = null, animated: Boolean = true) {
        Handler(Looper.getMainLooper()).post {
            mapView.mapWindow?.map?.run {
                var z = cameraPosition.zoom
                if (z < 15f) z = 15f
                moveTo(location, z, azimuth, animated)
            }
        }
    }

    /**
     * Moves by one zoom level around the current target. The point is null, so lastTarget is left
     * unchanged.
     */
    fun zoomIn() {
        Handler(Looper.getMainLooper()).post {
            mapView.mapWindow?.map?.run {
                moveTo(z = cameraPosition.zoom + 1)
            }
        }
    }

    fun zoomOut() {
        Handler(Looper.getMainLooper()).post {
            mapView.mapWindow?.map?.run {
                moveTo(z = cameraPosition.zoom - 1)
            }
        }
    }

    /**
     * Sets the azimuth to 0 and keeps the target, zoom and tilt.
     */
    fun align() {
        Handler(Looper.getMainLooper()).post {
            moveTo(a = 0f)
        }
    }

    /**
     * Unknown keys, including brand keys added to settings after updatePinViewMaps ran, render as
     * the default pin.
     */
    private fun getViewProvider(key: String): ViewProvider {
        return pinViewProviderMap[key] ?: defaultPinViewProvider
    }

    /**
     * Inflates a pin, tints its color part and optionally shows a label. For labeled pins it also
     * records an anchor per label text. The anchor's x places the anchor 9 dp from the left edge,
     * and its y is the vertical middle.
     */
    private fun createPinView(color: Int, text: String? = null, textColor: Int = Color.BLACK): View {
        val pinView = layoutInflater.inflate(R.layout.map_pin, null, false)
        pinView.clipToOutline = false
        pinView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // mutate() gives this view its own drawable state, so tinting one pin does not recolor
        // other pins inflated from the same layout.
        pinView.findViewById<View>(R.id.pinColor)!!.background.mutate().setTint(color)

        val textView = pinView.findViewById<TextView>(R.id.pinText)!!
        if (text != null && text.isNotBlank()) {
            textView.text = text
            textView.visibility = View.VISIBLE
            textView.setTextColor(textColor)

            // Measuring with two zero (unspecified) specs gives the pin's natural size with its
            // label, which is needed before the anchor can be computed.
            pinView.measure(0, 0)
            val density = context.resources.displayMetrics.density
            val width = pinView.measuredWidth / density
            // The anchor is a fraction of the width. A pin 90 dp wide gives 9 / 90 = 0.1. The
            // entry for a label is overwritten by each later pin with the same label.
            val offsetHorizontal = 9f / width
            val offsetVertical = 0.5f
            pinViewOffsetMap[text] = PointF(offsetHorizontal, offsetVertical)
        } else {
            textView.visibility = View.GONE
        }

        return pinView
    }

    /**
     * Base colors come from resources for the three pin states. Settings colors are then added by
     * brand and override any equal key. Each key gets three providers: plain, coffee-labeled and
     * best-labeled. Three base keys plus two brands give 15 providers.
     */
    private fun updatePinViewMaps() {
        pinViewColorMap[activePin] = ContextCompat.getColor(context, R.color.pin_active)
        pinViewColorMap[filteredPin] = ContextCompat.getColor(context, R.color.pin_filtered)
        pinViewColorMap[regionPin] = ContextCompat.getColor(context, R.color.pin_region)

        val colors = Model.shared.preferences.settings.value.colors
        colors.entries.forEach {
            pinViewColorMap[it.key] = Color.parseColor(it.value)
        }

        // Fixed text color used only for the best label; the coffee label keeps the default black
        // text.
        val bestColor = Color.parseColor("#FF2ABE4C")
        pinViewColorMap.entries.forEach {
            pinViewProviderMap[it.key] = ViewProvider(createPinView(it.value))
            pinViewProviderMap["${it.key}_$coffeePinText"] = ViewProvider(createPinView(it.value, coffeePinText))
            pinViewProviderMap["${it.key}_$bestPinText"] = ViewProvider(createPinView(it.value, bestPinText, bestColor))
        }
    }

    /**
     * The station currently wearing the best label, kept so the next top-stations pass can put
     * back its normal view.
     */
    private var topMarker: MapStationWithMarker? = null
    /**
     * Moves the selection marker while it is hidden and fades it in 150 ms later over 0.3 s. It
     * returns early if the marker exists but the map has invalidated it.
     */
    private fun showSelectedStation(target: Point) {
        if (markerForSelection != null && markerForSelection?.isValid != true) return
        markerForSelection?.isVisible = false
        markerForSelection?.geometry = target

        Handler(Looper.getMainLooper()).postDelayed({
            val animation = Animation(Animation.Type.SMOOTH, 0.3f)
            try {
                if (markerForSelection?.isValid == true) {
                    markerForSelection?.setVisible(true, animation, null)
                }
            } catch (ex: Throwable) { }
        }, 150)
    }

    private fun hideSelectedStation() {
        // Clearing the id first lets updateTopStations run again and not return early.
        selectedId.accept("")

        val empty = stationsWithMarker.isEmpty()
        // The top panel is made visible and refreshed only when there are stations to rank.
        if (!empty) {
            topModel.isVisible = true
            updateTopStations()
        }

        if (markerForSelection != null && markerForSelection?.isValid != true) return
        markerForSelection?.isVisible = false
    }

    /**
     * Always records the location as lastTarget, because ignoreTarget is false.
     */
    private fun moveTo(
        location: Location,
        z: Float? = null,
        a: Float? = null,
        animated: Boolean = true,
        completion: (() -> Unit)? = null
    ) {
        moveTo(Point(location.latitude, location.longitude), false, z, a, animated, completion)
    }

    /**
     * Null arguments keep the current camera value, and tilt is always kept. ignoreTarget lets
     * updateFocusRegion shift the camera without replacing lastTarget. Animated moves take 0.3 s
     * and others are instant. completion runs from the map's move callback.
     */
    private fun moveTo(
        point: Point? = null,
        ignoreTarget: Boolean = false,
        z: Float? = null,
        a: Float? = null,
        animated: Boolean = true,
        completion: (() -> Unit)? = null
    ) {
        if (point != null && !ignoreTarget) {
            lastTarget = point
        }

        mapView.mapWindow?.map?.let { map ->
            val target = point ?: map.cameraPosition.target
            val zoom = z ?: map.cameraPosition.zoom
            val azimuth = a ?: map.cameraPosition.azimuth
            val tilt = map.cameraPosition.tilt
            val cameraPosition = CameraPosition(target, zoom, azimuth, tilt)
            val time = if (animated) 0.3f else 0f
            map.move(
                cameraPosition,
                Animation(Animation.Type.SMOOTH, time),
                { completion?.invoke() }
            )
        }
    }

    /**
     * True once both first-time actions, framing and opening the nearest station, have been done.
     */
    val stationChecked get() = !stationShowNeeded && !stationOpenNeeded

    /**
     * Needs stations, a loaded result, a location, a pending action and a laid-out view, since
     * both actions project points to the screen. It is called from location updates, from
     * visibility changes and after each pipeline result, so it retries until every guard passes.
     */
    private fun stationFirstUpdate() {
        if (stationsWithMarker.isEmpty()) return
        if (!stationsLoaded || !locationUpdated) return
        if (!stationShowNeeded && !stationOpenNeeded) return
        if (mapView.width <= 0 || mapView.height <= 0) return

        // The closest list is rebuilt from the current stations and position on each pass.
        closestStations = emptyList()

        // Opening runs first: it can clear stationOpenNeeded and fills closestStations, which
        // showClosestStation then reuses in the same pass.
        if (stationOpenNeeded) openClosestStation()
        if (stationShowNeeded) showClosestStation()
    }

    /**
     * Within 50 m with the refuel tab on top, it selects the station and places the carcade after
     * the camera arrives. Within 50 m elsewhere, it only remembers the station and leaves the flag
     * set for a later retry. Farther away, it places the carcade if the station is inside the
     * margins, clears the flag, and pushes the feedback screen when the stored feedback id is 0 or
     * more.
     */
    private fun openClosestStation() {
        val userLocation = userLocation ?: return
        // The 10 nearest stations are computed when the list is empty, and reused by
        // showClosestStation in the same pass.
        if (closestStations.isEmpty()) {
            // Sorting every station by distance happens at most once per pass, because the list is
            // reused while it is non-empty.
            closestStations = stationsWithMarker
                .sortedBy { it.station.location.distanceTo(userLocation) }
                .take(10)
        }
        val station = closestStations.firstOrNull() ?: return

        val distance = station.station.location.distanceTo(userLocation)
        if (distance <= openStationDistanceM) {
            val topScreen = Model.shared.router.topScreen
            if (topScreen is TabBarScreen && topScreen.selectedTab is RefuelScreen) {
                stationOpenNeeded = false
                // The carcade is placed from the completion, after the camera has moved, so the
                // candidate points are projected at the final position.
                selectStation(station.id) {
                    createCarcadeBanners(closestStations.map { it.station.location })
                    updateCarcadeVisibility(mapView.mapWindow.map.cameraPosition)
                }
            } else {
                closestStation = station
            }
        } else {
            // The same bottom and side margins as in createCarcadeBanners, so a carcade is placed
            // only when the nearest station is well inside the view.
            val scaleTopShift = 138 * context.resources.displayMetrics.density
            val scaleXShift = 30 * context.resources.displayMetrics.density
            val stationPoint = Point(station.station.location.latitude, station.station.location.longitude)
            val pointScreen = try { mapView.mapWindow.worldToScreen(stationPoint) ?: ScreenPoint() } catch (ex: Throwable) { ScreenPoint() }

            if (pointScreen.x > scaleXShift
                && pointScreen.y > scaleXShift
                && pointScreen.x < mapView.width - scaleXShift
                && pointScreen.y < mapView.height - scaleTopShift) {
                createCarcadeBanners(closestStations.map { it.station.location })
                updateCarcadeVisibility(mapView.mapWindow.map.cameraPosition)
            }

            stationOpenNeeded = false
            if (Model.shared.preferences.feedback.id >= 0) {
                Model.shared.router.screenPush(FeedbackOverallScreen())
            }
        }
    }

    /**
     * If both the user and the nearest station already project inside the view, the camera stays
     * put. Otherwise it fits both, zooms out 0.9 levels for margin, resets the azimuth and places
     * the carcade once the move ends.
     */
    fun showClosestStation() {
        val userLocation = userLocation ?: return
        val userPoint = Point(userLocation.latitude, userLocation.longitude)
        // A failed projection returns before the flag is cleared, so the next stationFirstUpdate
        // pass tries again.
        val userScreen = mapView.mapWindow.worldToScreen(userPoint)?.let { Pair(it.x.toInt(), it.y.toInt()) } ?: return

        if (closestStations.isEmpty()) {
            closestStations = stationsWithMarker
                .sortedBy { it.station.location.distanceTo(userLocation) }
                .take(10)
        }
        val station = closestStations.firstOrNull() ?: return

        val stationPoint = Point(station.station.location.latitude, station.station.location.longitude)
        val stationScreen = mapView.mapWindow.worldToScreen(stationPoint)?.let { Pair(it.x.toInt(), it.y.toInt()) } ?: return

        // The flag is cleared before the visibility check, so framing happens at most once even
        // when no move is needed.
        stationShowNeeded = false

        if (
            stationScreen.first > 0 && stationScreen.first < mapView.width
            && stationScreen.second > 0 && stationScreen.second < mapView.height
            && userScreen.first > 0 && userScreen.first < mapView.width
            && userScreen.second > 0 && userScreen.second < mapView.height
        ) {
            return
        }

        val boundingBox = BoundingBox(userPoint, stationPoint)
        val geometry = Geometry.fromBoundingBox(boundingBox)
        val baseCameraPosition = mapView.mapWindow.map.cameraPosition(geometry)

        // Subtracting 0.9 zoom levels leaves a margin around the two points, as in onClusterTap.
        val zoom = baseCameraPosition.zoom - 0.9f
        val target = baseCameraPosition.target
        val tilt = baseCameraPosition.tilt
        val cameraPosition = CameraPosition(target, zoom, 0f, tilt)

        val animation = Animation(Animation.Type.SMOOTH, 0.3f)
        mapView.mapWindow.map.move(cameraPosition, animation) {
            createCarcadeBanners(closestStations.map { it.station.location })
            updateCarcadeVisibility(mapView.mapWindow.map.cameraPosition)
        }
    }

    /**
     * The map counts as visible only when the router's top screen is the tab bar with the refuel
     * tab selected.
     */
    private fun isMapScreenVisible(): Boolean {
        val topScreen = Model.shared.router.topScreen
        if (topScreen is TabBarScreen && topScreen.selectedTab is RefuelScreen) return true
        return false
    }

    /**
     * Only acts while lastTarget is set. With a positive offset, it moves the camera to the world
     * point under a screen point below center and keeps lastTarget. Example: height 2000 px,
     * offset 300 dp at density 3 (900 px): bottomFactor 550, focus 1000, y = 1000 + 450 / 2 =
     * 1225. With a zero or negative offset it moves back to lastTarget.
     */
    fun updateFocusRegion(bottomOffset: Dp) {
        lastTarget?.let {
            val scaleFactor = context.resources.displayMetrics.density
            if (bottomOffset.value > 0) {
                val bottomFactor = (mapView.height.toFloat() - (bottomOffset.value * scaleFactor)) / 2
                val mapFocusY = mapView.height.toFloat() / 2
                val y = mapFocusY + (mapFocusY - bottomFactor) / 2
                val screenPoint = ScreenPoint(mapView.width.toFloat() / 2, y)
                val point = mapView.mapWindow.screenToWorld(screenPoint)
                point?.let { p -> moveTo(point = p, ignoreTarget = true) }
            } else {
                moveTo(point = it, ignoreTarget = false)
            }
        }
    }
    // Station processing <<<<<<

    // Top stations >>>>>>
    private var topBag = CompositeDisposable()
    /**
     * A station picked from the top list is selected through the same path as a tapped placemark.
     */
    val topModel = RefuelTopModel.create { selectStation(it) }

    /**
     * With no stations, it shows loading and hides the panel. It also skips while pins are
     * minimized, the refuel tab is not on top or a station is selected. Otherwise, after one
     * second, it collects the stations projected inside the view above a 138 dp bottom strip and
     * ranks them with TopStationsMapper. It then moves the best label and recolors the clusters.
     */
    private fun updateTopStations() {
        val empty = stationsWithMarker.isEmpty()
        if (empty) {
            topModel.state = RefuelTopState.LOADING
            topModel.isVisible = false
            return
        }
        if (isMinimized == true) return
        if (!isMapScreenVisible()) return
        if (!selectedId.value.isNullOrBlank()) return

        topModel.state = RefuelTopState.LOADING
        topModel.isVisible = true

        // Each call cancels any pending calculation, so only the latest camera position is ranked.
        topBag.clear()
        topBag = CompositeDisposable()

        val mapFuelTypes: PreferencesList = Model.shared.preferences.mapFuelTypes.value
        // Without a location, the panel stays visible in the loading state.
        val userLocation = userLocation ?: return
        val bottomOffset = 138 * context.resources.displayMetrics.density

        topBag.add(
            Observable.timer(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .map {
                    // Re-checked after the delay, because the screen may have changed; an empty
                    // list then flows through the mapper.
                    if (!isMapScreenVisible()) return@map emptyList<GasStationMinimum>()
                    stationsWithMarker.filter {
                        val point = Point(it.station.latitude, it.station.longitude)
                        val pointScreen = try { mapView.mapWindow.worldToScreen(point) ?: ScreenPoint() } catch (ex: Throwable) { ScreenPoint() }
                        pointScreen.let { pointScreen ->
                            pointScreen.x > 0 && pointScreen.y > 0
                                    && pointScreen.x < mapView.width
                                    && pointScreen.y < mapView.height - bottomOffset
                        }
                    }.map { it.station }
                }
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .map(TopStationsMapper(mapFuelTypes, userLocation))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The first list of the mapper result is used below only to tell NO_FILTERED
                    // from NO_STATIONS; the second list is the ranking shown in the panel.
                    val maxStations = it.first
                    val topStations = it.second
                    topModel.stations = topStations
                    val colors = Model.shared.preferences.settings.value.colors

                    // The label pins keep the same half or full scale as the other pins.
                    val scale = if (isMinimized == true) 0.5f else 1.0f

                    // The previous best marker gets its normal view back: the region pin if it is
                    // among the region markers, otherwise its brand or the active pin, with the
                    // coffee label and anchor when the station has coffee.
                    topMarker?.let { topMarker ->
                        val hasRegion = regionMarkers.firstOrNull { it.id == topMarker.id } != null
                        var unselectKey = if (colors.containsKey(topMarker.brand)) topMarker.brand else activePin
                        if (hasRegion) {
                            unselectKey = regionPin
                        }
                        var offset = PointF(0.5f, 0.5f)
                        if (topMarker.station.isCoffeeAvailable()) {
                            unselectKey = "${unselectKey}_$coffeePinText"
                            offset = pinViewOffsetMap[coffeePinText] ?: offset
                        }
                        topMarker.marker?.setView(
                            getViewProvider(unselectKey),
                            IconStyle(offset, null, null, null, null, scale, null)
                        )
                    }

                    // This local shadows the selectedId relay. From here on, selectedId means the
                    // id of the first ranked station.
                    val selectedId = topStations.firstOrNull()?.stationId
                    if (selectedId != null) {
                        topMarker = availableMarkers.firstOrNull { it.id == selectedId }
                        var region = false

                        // Region markers are searched only when no available marker matches. If
                        // neither list matches, topMarker stays null and no label is drawn.
                        if (topMarker == null) {
                            topMarker = regionMarkers.firstOrNull { it.id == selectedId }
                            region = true
                        }

                        topMarker?.let { topMarker ->
                            val unselectKey = if (colors.containsKey(topMarker.brand)) topMarker.brand else activePin
                            var normalKey = if (region) regionPin else unselectKey
                            var offset = PointF(0.5f, 0.5f)
                            // The best label replaces the coffee label on this pin and uses the
                            // best anchor.
                            normalKey = "${normalKey}_$bestPinText"
                            offset = pinViewOffsetMap[bestPinText] ?: offset
                            topMarker.marker?.setView(
                                getViewProvider(normalKey),
                                IconStyle(offset, null, null, null, null, scale, null)
                            )
                        }
                    }

                    // Each valid available cluster is redrawn as a count bubble. It uses the best
                    // color if it contains the best station and the default color otherwise, at
                    // the current scale.
                    clusters.removeAll { !it.isValid }
                    clusters.forEach {
                        try {
                            val isTopCluster = it.placemarks.any { ((it.userData as? String) == selectedId) }
                            val clusterBackground = if (isTopCluster) ContextCompat.getColor(context, R.color.cluster_best) else ContextCompat.getColor(context, R.color.cluster_default)
                            val clusterBitmap = createClusterBitmap(it.size.toString(), clusterBackground)
                            it.appearance.setIcon(
                                ImageProvider.fromBitmap(clusterBitmap),
                                IconStyle(null, null, null, null, null, scale, null)
                            )
                        } catch (ex: Throwable) { }
                    }

                    // STATIONS when anything ranked, NO_FILTERED when the first list had entries
                    // but none ranked, NO_STATIONS when both lists are empty.
                    if (topStations.isNotEmpty()) {
                        topModel.state = RefuelTopState.STATIONS
                    } else if (maxStations.isNotEmpty()) {
                        topModel.state = RefuelTopState.NO_FILTERED
                    } else {
                        topModel.state = RefuelTopState.NO_STATIONS
                    }
                })
        )
    }
    // Top stations <<<<<<

    // Minimize station view >>>>>>
    private fun minimizePins() {
        // The one-time setup runs only on a change from false: it cancels the pending top
        // calculation, shows loading and reclusters. Every call cancels a pending restore and
        // shrinks visible markers that are not yet shrunk. The viewMinimized flag keeps repeated
        // camera frames from restyling them again.
        if (isMinimized == false) {
            isMinimized = true
            topBag.clear()
            topBag = CompositeDisposable()
            topModel.state = RefuelTopState.LOADING
            availableCollection?.clusterPlacemarks(clusterDistance, 15)
            regionCollection?.clusterPlacemarks(clusterDistance, 15)
            filteredCollection?.clusterPlacemarks(clusterDistance, 15)
        }
        animationBag.clear()
        animationBag = CompositeDisposable()

        // Labeled pins, whose keys differ, swap to their unlabeled view at half scale; unlabeled
        // pins are only rescaled. The labeled anchor is replaced by the default anchor of
        // minimizedStyle.
        availableMarkers.filter { it.marker?.isVisible == true && !it.viewMinimized }.forEach { station ->
            if (station.minimizedKey != station.maximizedKey) {
                val defaultView = getViewProvider(station.minimizedKey)
                station.marker?.setView(defaultView, minimizedStyle)
            } else {
                station.marker?.setIconStyle(minimizedStyle)
            }
            station.viewMinimized = true
        }

        // A region pin is labeled when its maximized key is not the plain region key.
        val defaultKey = regionPin
        val defaultView = getViewProvider(defaultKey)
        regionMarkers.filter { it.marker?.isVisible == true && !it.viewMinimized }.forEach { station ->
            if (station.maximizedKey != defaultKey) {
                station.marker?.setView(defaultView, minimizedStyle)
            } else {
                station.marker?.setIconStyle(minimizedStyle)
            }
            station.viewMinimized = true
        }

        filteredMarkers.filter { it.marker?.isVisible == true && !it.viewMinimized }.forEach { station ->
            station.marker?.setIconStyle(minimizedStyle)
            station.viewMinimized = true
        }
    }

    /**
     * A single shared half-scale style is applied to every shrunk pin.
     */
    private var minimizedStyle = IconStyle().apply { scale = 0.5f }
    /**
     * Reclusters each collection and gives every shrunk marker its maximized view or style back
     * with its stored anchor. Filtered pins go back to a default style. It ends with a
     * top-stations refresh, which puts the best label back on.
     */
    private fun maximizePins() {
        isMinimized = false

        availableCollection?.clusterPlacemarks(clusterDistance, 15)
        availableMarkers.filter { it.viewMinimized }.forEach { station ->
            val style = IconStyle().apply { anchor = station.maximizedOffset }
            if (station.minimizedKey != station.maximizedKey) {
                val defaultView = getViewProvider(station.maximizedKey)
                station.marker?.setView(defaultView, style)
            } else {
                station.marker?.setIconStyle(style)
            }
            station.viewMinimized = false
        }

        regionCollection?.clusterPlacemarks(clusterDistance, 15)
        regionMarkers.filter { it.viewMinimized }.forEach { station ->
            val style = IconStyle().apply { anchor = station.maximizedOffset }
            if (station.minimizedKey != station.maximizedKey) {
                val defaultView = getViewProvider(station.maximizedKey)
                station.marker?.setView(defaultView, style)
            } else {
                station.marker?.setIconStyle(style)
            }
            station.viewMinimized = false
        }

        filteredCollection?.clusterPlacemarks(clusterDistance, 15)
        filteredMarkers.filter { it.viewMinimized }.forEach { station ->
            station.marker?.setIconStyle(IconStyle())
            station.viewMinimized = false
        }

        updateTopStations()
    }
    // Minimize station view <<<<<<

    private fun createClusterBitmap(text: String, color: Int = Color.BLACK): Bitmap {
        // The text is measured at 15 sp-sized pixels, and the circle's diameter is the diagonal of
        // the text box plus two paddings on each side. Example at density 2: text 30 by 40 px
        // gives a diagonal of 50, padding 6, radius 25 + 12 = 37 and a bitmap of 74 px.
        val scaleFactor = context.resources.displayMetrics.density
        val textSize = 15 * scaleFactor
        val paint = Paint()
        paint.textSize = textSize
        paint.textAlign = Paint.Align.CENTER
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        paint.color = Color.WHITE

        val width = paint.measureText(text)
        val metrics = paint.fontMetrics
        val height = abs(metrics.bottom) + abs(metrics.top)

        val diameter = sqrt(width * width + height * height)
        val padding = 3 * scaleFactor
        val radius = diameter / 2 + padding + padding
        // The extra 0.5 keeps the truncated integer size from cutting the circle's edge. The
        // circle is centered at half of this float size.
        val sizeFloat = (2 * radius + 0.5).toFloat()
        val sizeInt = sizeFloat.toInt()

        val bitmap = Bitmap.createBitmap(sizeInt, sizeInt, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val background = Paint()
        background.isAntiAlias = true
        background.color = color

        canvas.drawCircle(sizeFloat / 2, sizeFloat / 2, radius, background)
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the glyphs are centered vertically.
        canvas.drawText(text, sizeFloat / 2, sizeFloat / 2 - (metrics.ascent + metrics.descent) / 2, paint)

        return bitmap
    }
}
