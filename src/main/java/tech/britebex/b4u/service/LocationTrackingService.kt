/*
 * Runs a foreground Android service that streams the device's location into Firebase Realtime
 * Database. onCreate always puts the service in the foreground with a notification, and
 * onStartCommand then dispatches on the intent action. The start action registers a high-accuracy
 * fused location callback that writes each fix under "staffs/data/<roll_id>" and marks
 * "activeStaffs/active/<roll_id>". The stop action unregisters the callback, deletes both entries,
 * calls logout and stops the service. The callback also unregisters itself once no roll_id is
 * stored.
 */
package tech.britebex.b4u.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.BitmapFactory
import android.location.Location
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.firebase.FirebaseApp
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

import tech.britebex.b4u.R
import tech.britebex.b4u.activity.StartActivity
import tech.britebex.b4u.extensions.getDefaults
import tech.britebex.b4u.extensions.logout
import tech.britebex.b4u.models.DataModel

class LocationTrackingService : Service() {

    /**
     * Both intervals are 1000 ms, so fixes are requested and accepted at most about once per
     * second.
     */
    private val UPDATE_INTERVAL_IN_MILLISECONDS: Long = 1000
    private val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 1000L
    /**
     * Assigned only in startTracking, so stopLocationTracking checks isInitialized before using
     * it, because a stop command can arrive without any earlier start.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var callBack: LocationCallback

    /**
     * Returning null means clients can only start this service with intents and cannot bind to it.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Lazy, so the reference is only resolved on first use, after startTracking has initialised
     * Firebase or when stopping.
     */
    val mDataBase: DatabaseReference by lazy {
        FirebaseDatabase.getInstance().getReference("staffs")
    }
    val mActiveDataBase: DatabaseReference by lazy {
        FirebaseDatabase.getInstance().getReference("activeStaffs")
    }

    @SuppressLint("MissingPermission")
    override fun onCreate() {
        super.onCreate()
        val notificationIntent = Intent(this, StartActivity::class.java)
        notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val icon = BitmapFactory.decodeResource(
            resources,
            R.mipmap.ic_launcher
        )
        PendingIntent.getActivity(
            this, 111,
            notificationIntent, 0
        )
        // Runs on creation, before any command is handled, so the notification appears whatever
        // action the first intent carries.
        startInForeground()
        Log.e("service", "started")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // A null intent or any other action falls through and does nothing.
        when (intent?.action) {
            "start_foreground_service" -> {
                startTracking()
            }
            "stop_foreground_service" -> {
                stopLocationTracking()

                try {
                    logout()
                    stopForeground(true)
                    stopSelf()
                } catch (e: Exception) {
                    Log.e("service error", e.toString())
                }
            }
        }
        // With START_NOT_STICKY, the system does not recreate the service after killing it until a
        // new start command arrives.
        return START_NOT_STICKY
    }


    @SuppressLint("MissingPermission")
    fun startTracking() {
        FirebaseApp.initializeApp(applicationContext)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // The last known location is only logged and is never written to the database.
        fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
            Log.e("Location Master", "lng:${location?.latitude}")
        }
        callBack = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult?) {
                super.onLocationResult(result)
                if (result != null) {
                    for (location in result.locations) {
                        try {
                            // When roll_id is gone, the callback removes itself and returns, which
                            // also drops the rest of the locations in this batch.
                            if (getDefaults("roll_id") == null) {
                                fusedLocationClient.removeLocationUpdates(callBack)
                                return
                            }
                            // setValue replaces the whole node, so each roll_id keeps only its
                            // latest position. parseInt throws for a non-numeric id, and the catch
                            // below then logs it, so the active marker is skipped for that fix.
                            mDataBase.child("data").child(
                                    getDefaults(
                                        "roll_id"
                                    )
                                )
                                .setValue(
                                    DataModel(
                                            Integer.parseInt(
                                                getDefaults(
                                                    "roll_id"
                                                )!!
                                            ),
                                        location.longitude,
                                        location.latitude,
                                        getDefaults("name")
                                    )
                                )
                            // Uses Firebase's setValue(value, priority), which stores "is_active"
                            // as the value with "true" as the node priority.
                            mActiveDataBase.child("active").child(
                                    getDefaults(
                                        "roll_id"
                                    )
                                ).setValue("is_active", "true")
                        } catch (e: Exception) {
                            Log.e("service", e.toString())
                        }
                        Log.e("Location collector", "lng:${location?.latitude}")
                    }
                }
            }
        }
        val locationRequest = LocationRequest()
        locationRequest.interval = UPDATE_INTERVAL_IN_MILLISECONDS
        locationRequest.fastestInterval = FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // Looper.myLooper() is the calling thread's looper, which is the main thread when this is
        // reached from onStartCommand, so callbacks run there.
        fusedLocationClient.requestLocationUpdates(locationRequest, callBack, Looper.myLooper())
    }

    fun stopLocationTracking() {
        if (::fusedLocationClient.isInitialized) fusedLocationClient.removeLocationUpdates(callBack)
        // Both removals use the same roll_id key as the writes, so they must run before logout.
        mActiveDataBase.child("active").child(
            getDefaults(
                "roll_id"
            )
        ).removeValue()
        mDataBase.child("data").child(getDefaults("roll_id")).removeValue()
        logout()

    }

    private fun startInForeground() {
        val pendingIntent: PendingIntent =
            Intent(this, StartActivity::class.java).let { notificationIntent ->
                PendingIntent.getActivity(this, 0, notificationIntent, 0)
            }

        // The builder refers to channel "id", which is only created below on Android O and later.
        // Creating it before startForeground lets the notification post on those versions.
        val notification: Notification = NotificationCompat.Builder(this, "id")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("B4U")
            .setContentText("B4U is running")
            .setTicker("B4U")
            .setContentIntent(pendingIntent)
            .build()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance: Int = NotificationManager.IMPORTANCE_DEFAULT
            val channel: NotificationChannel = NotificationChannel("id", "ds", importance)
            channel.description = "sdfs"

            val notificationManager: NotificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)

        }
        // The notification id passed to startForeground must be non-zero.
        startForeground(3, notification)

    }

}
