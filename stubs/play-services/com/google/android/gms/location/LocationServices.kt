// Stand-in for Google Play services location (not served here): the fused provider is the
// platform LocationManager's GPS provider, and the settings check asks whether it is enabled.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.Task

object LocationServices {

    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)

    @JvmStatic
    fun getSettingsClient(context: Context) = SettingsClient(context)
}

class LocationRequest {
    var interval: Long = 3600000
    var fastestInterval: Long = 600000
    var priority: Int = 102 // PRIORITY_BALANCED_POWER_ACCURACY

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
    }
}

class LocationResult(val locations: List<Location>)

abstract class LocationCallback {
    open fun onLocationResult(result: LocationResult?) {}
}

class LocationSettingsRequest private constructor(val locationRequests: List<LocationRequest>) {

    class Builder {
        private val requests = ArrayList<LocationRequest>()

        fun addLocationRequest(request: LocationRequest): Builder {
            requests.add(request)
            return this
        }

        fun build() = LocationSettingsRequest(requests.toList())
    }
}

class LocationSettingsResponse internal constructor()

/** Calls need the location permission; a SecurityException surfaces as from the real service. */
@SuppressLint("MissingPermission")
class FusedLocationProviderClient internal constructor(context: Context) {

    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, LocationListener>()

    val lastLocation: Task<Location?>
        get() = Task.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER))

    /** A callback registered again replaces its earlier registration. Updates come on looper, or the main looper. */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?) {
        removeLocationUpdates(callback)
        val listener = LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
        listeners[callback] = listener
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f, listener,
            looper ?: Looper.getMainLooper())
    }

    fun removeLocationUpdates(callback: LocationCallback) {
        listeners.remove(callback)?.let { manager.removeUpdates(it) }
    }
}

class SettingsClient internal constructor(context: Context) {

    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** Succeeds when the GPS provider is enabled, else fails with a ResolvableApiException. */
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> =
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) Task.forResult(LocationSettingsResponse())
        else Task.forException(ResolvableApiException("Location settings are not satisfied"))
}
