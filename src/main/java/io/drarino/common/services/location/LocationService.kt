/*
 * Tracks the device location through the fused location provider and publishes it in locationLast.
 * locationLast starts at a fixed default, is replaced in onCreate by the location saved in
 * preferences, and then by each new fix. Every fix, whether from continuous updates or a one-off
 * last-location query, is also persisted as a UserLocation with a timestamp string.
 * startLocationUpdates and stopLocationUpdates work on the same locationCallback instance, and all
 * three location calls return early when permissions are missing.
 */
package io.drarino.common.services.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import androidx.annotation.RequiresPermission
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import io.drarino.common.helpers.ObservableData
import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserLocation
import io.drarino.common.services.ServiceInterface
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LocationService(private val context: Context) : ServiceInterface {

    private val fusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)

    /**
     * Fallback coordinates used until a stored or live location is available.
     */
    val locationDefault = Location("default").apply {
        latitude = 55.75222
        longitude = 37.61556
    }

    val locationLast = ObservableData(locationDefault)

    private val timeFormatter: SimpleDateFormat =
        SimpleDateFormat("dd.MM.yyy HH:mm:ss", Locale.getDefault())

    /**
     * Shared by start and stop, so removeLocationUpdates detaches exactly this listener; results
     * without a lastLocation are ignored.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            locationResult.lastLocation?.let { location ->
                Model.shared.preferences.userLocation.value = UserLocation(location.latitude, location.longitude)
                Model.shared.preferences.userLocationTime.value = timeFormatter.format(Date())
                locationLast.value = location
            }
        }
    }

    override fun onCreate() {
        val lastLocation = Model.shared.preferences.userLocation.value
        val lat = lastLocation.latitude
        val lon = lastLocation.longitude
        // Only a complete stored pair replaces the default; if either coordinate is null,
        // locationLast keeps locationDefault.
        if (lat != null && lon != null) {
            locationLast.value = Location("stored").apply {
                latitude = lat
                longitude = lon
            }
        }
    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    fun isPermissionsGranted(): Boolean {
        // Both coarse and fine permission must be granted; coarse alone yields false.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    @RequiresPermission(allOf = [Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION])
    fun startLocationUpdates() {
        if (!isPermissionsGranted()) return

        // An interval of 0 with no minimum asks for fixes as often as the provider can give them,
        // without waiting for an accurate first fix; callbacks run on the main looper.
        val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 0)
            .setWaitForAccurateLocation(false)
            .setMinUpdateIntervalMillis(0)
            .build()

        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
    }

    @RequiresPermission(allOf = [Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION])
    fun getLastLocation(onLocation: (Location?) -> Unit) {
        // Callers get null when permissions are missing, when the task fails, or when the provider
        // has no cached location; only a non-null location is persisted.
        if (!isPermissionsGranted()) {
            onLocation(null)
            return
        }

        val task = fusedLocationClient.lastLocation

        task.addOnSuccessListener { location: Location? ->
            location?.let {
                Model.shared.preferences.userLocation.value = UserLocation(it.latitude, it.longitude)
                Model.shared.preferences.userLocationTime.value = timeFormatter.format(Date())
                locationLast.value = it
            }
            onLocation(location)
        }

        task.addOnFailureListener {
            onLocation(null)
        }
    }

    @RequiresPermission(allOf = [Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION])
    fun stopLocationUpdates() {
        if (!isPermissionsGranted()) return
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }
}
