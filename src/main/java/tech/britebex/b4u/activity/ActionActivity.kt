/*
 * Hosts the ticket detail screen, swapping fragments in one container while GPS and network state
 * drive blocking dialogs. onCreate adds the first fragment from the launching intent, and
 * onFragmentInteracted replaces it, each time on the back stack. One broadcast receiver reacts to
 * provider and connectivity changes while the activity is resumed, and statusCheck repeats the
 * same checks on every resume. Dialog buttons reach onButtonClicked, which opens a settings
 * screen; onActivityResult reruns the matching check. Permission results pass through
 * EasyPermissions into the two permission callbacks.
 */
package tech.britebex.b4u.activity

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Gravity

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task

import io.reactivex.disposables.CompositeDisposable

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import pub.devrel.easypermissions.EasyPermissions

import tech.britebex.b4u.R
import tech.britebex.b4u.KToast.KToast
import tech.britebex.b4u.extensions.checkIfGpsStatus
import tech.britebex.b4u.extensions.getApiSocket
import tech.britebex.b4u.extensions.hideGpsDialog
import tech.britebex.b4u.extensions.hideNetworkDialog
import tech.britebex.b4u.extensions.hideProgress
import tech.britebex.b4u.extensions.provideFragment
import tech.britebex.b4u.extensions.showGpsDialog
import tech.britebex.b4u.extensions.showNetworkDialog
import tech.britebex.b4u.fragments.CloseEndFragment
import tech.britebex.b4u.fragments.CloseFragment
import tech.britebex.b4u.fragments.TicketDetailFragment
import tech.britebex.b4u.listener.CommunicationListener
import tech.britebex.b4u.listener.OnFragmentInteractionListener
import tech.britebex.b4u.network.exception.NoNetworkException
import tech.britebex.b4u.network.models.Issue
import tech.britebex.b4u.service.LocationTrackingService

class ActionActivity : AppCompatActivity(), CommunicationListener, EasyPermissions.PermissionCallbacks, OnFragmentInteractionListener {

    /**
     * Picks the action by key, and any other string is ignored. For "gps" it asks Play services
     * whether current settings meet a high-accuracy request (10000 ms interval, 5000 ms fastest).
     * Success hides the dialog. A resolvable failure shows the system prompt under request code
     * 34, which onActivityResult answers with statusCheck. For "network" the wireless settings
     * screen opens under code 35, which is answered by networkCheck.
     */
    override fun onButtonClicked(settings: String) {
        when (settings) {
            "gps" -> {
                var request = LocationRequest()
                request.interval = 10000
                request.fastestInterval = 5000
                request.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                var builder: LocationSettingsRequest.Builder = LocationSettingsRequest.Builder().addLocationRequest(request)
                var settingsClient = LocationServices.getSettingsClient(this)
                var task: Task<LocationSettingsResponse> = settingsClient.checkLocationSettings(builder.build())
                task.addOnSuccessListener(object : OnSuccessListener<LocationSettingsResponse> {
                    override fun onSuccess(response: LocationSettingsResponse) {
                        hideGpsDialog()
                    }
                })

                task.addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(exception: Exception) {
                        // Failures that cannot be resolved get no prompt, so the GPS dialog keeps
                        // whatever state it had.
                        if (exception is ResolvableApiException) {
                            try {
                                exception.startResolutionForResult(this@ActionActivity,
                                        34)
                            } catch (ex: IntentSender.SendIntentException) {
                            }
                        }
                    }
                })
            }
            "network" -> {
                startActivityForResult(Intent(Settings.ACTION_WIRELESS_SETTINGS),
                        35)
            }
        }

    }


    /**
     * Reads back the "TRACK" flag that onSaveInstanceState wrote. On first launch the bundle is
     * null and the default false stays, and a bundle without the key also leaves the current value
     * unchanged.
     */
    private fun updateValuesFromBundle(savedInstanceState: Bundle?) {
        // Update the value of mRequestingLocationUpdates from the Bundle.
        if (savedInstanceState == null) return

        if (savedInstanceState.keySet().contains("TRACK")) {
            mRequestingLocationUpdates = savedInstanceState.getBoolean("TRACK")
        }
    }


    /**
     * Built on first access, so getApiSocket runs only once something reads it.
     */
    private val mApiSocket by lazy { getApiSocket() }
    /**
     * Disposed in onDestroy, which ends every subscription added to it.
     */
    private val disposable = CompositeDisposable()

    var callBack: LocationCallback? = null
    var service: Intent? = null
    private var permissions = arrayOf<String>(
            ACCESS_COARSE_LOCATION,
            ACCESS_FINE_LOCATION)

    /**
     * Carried across recreation under the "TRACK" key.
     */
    private var mRequestingLocationUpdates: Boolean = false
    private var connectivityManager: ConnectivityManager? = null
    private var fusedLocationClient: FusedLocationProviderClient? = null

    private val UPDATE_INTERVAL_IN_MILLISECONDS: Long = 1000
    private val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS

    /**
     * Registered only between onResume and onPause, so changes made while paused are missed until
     * statusCheck re-syncs on the next resume. A provider change toggles the GPS dialog from
     * checkIfGpsStatus. A connected network is not trusted directly; it is probed with
     * hasInternetAccess, which then decides the dialog. No network or a disconnected one shows the
     * dialog, and intermediate states such as connecting leave it as it is.
     */
    private val gpsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == LocationManager.PROVIDERS_CHANGED_ACTION) {
                if (!checkIfGpsStatus()) {
                    showGpsDialog()
                } else hideGpsDialog()
            } else if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = connectivityManager!!.activeNetworkInfo
                if (activeNetwork != null && activeNetwork.detailedState == NetworkInfo.DetailedState.CONNECTED) {
                    hasInternetAccess()
                } else if (activeNetwork == null || activeNetwork.detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
                    showNetworkDialog()
                }
            }

        }
    }

    /**
     * The "api/home" extra must be an Issue or the cast throws. When the extra is absent, no
     * fragment is added here. The saved flag is restored before the fragment is placed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_action)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = "Ticket Details"
        updateValuesFromBundle(savedInstanceState)
        if (intent.getSerializableExtra("api/home") != null) {
            var data = intent.getSerializableExtra("api/home") as Issue
            provideFragment(TicketDetailFragment.newInstance(data), R.id.mActionContainer, isBackStacked = true)

        }
        service = Intent(this, LocationTrackingService::class.java)
    }

    /**
     * Routes requests by page code. 55 opens CloseFragment with the bundle's "type" string and its
     * "api/home" Issue. 56 hands the whole bundle to CloseEndFragment. Other codes do nothing.
     * Both handled codes need a non-null bundle, or the !! throws.
     */
    override fun onFragmentInteracted(page: Int, dataBundle: Bundle?) {
        when (page) {
            55 -> {
                var type = dataBundle!!.getString("type")
                var data = dataBundle.getSerializable("api/home") as Issue
                provideFragment(CloseFragment.newInstance(type, data), R.id.mActionContainer, isBackStacked = true)
            }

            56 -> {
                provideFragment(CloseEndFragment.newInstance(dataBundle!!), R.id.mActionContainer, isBackStacked = true)
            }
        }
    }


    /**
     * Hides any progress first. It then shows a warning toast for NoNetworkException and a generic
     * error toast for everything else, both at the bottom with duration 1000.
     */
    private fun onError(e: Throwable) {
        hideProgress()
        Log.e("HomeActivity", e.toString())

        when (e) {

            is NoNetworkException -> KToast.warningToast(this, "No network connection", Gravity.BOTTOM, 1000)

            else -> KToast.errorToast(this, "Something went wrong please try again later", Gravity.BOTTOM, 1000)

        }
    }


    /**
     * Brings both dialogs in line with the current state: GPS directly, then the network through
     * networkCheck.
     */
    private fun statusCheck() {
        if (!checkIfGpsStatus()) {
            showGpsDialog()
        } else
            hideGpsDialog()

        networkCheck()
    }

    /**
     * Unlike the receiver, this hides the dialog as soon as a network reports connected, without
     * probing for real internet access. A null or disconnected network shows the dialog, and other
     * states leave it unchanged.
     */
    private fun networkCheck() {
        connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager!!.activeNetworkInfo
        if (activeNetwork != null && activeNetwork.detailedState == NetworkInfo.DetailedState.CONNECTED) {
            hideNetworkDialog()
        } else if (activeNetwork == null || activeNetwork.detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
            showNetworkDialog()
        }
    }


    // Checks real internet access by expecting an empty 204 response.
    private fun hasInternetAccess() {
        // Runs on a background executor because network I/O is not allowed on the main thread;
        // dialog changes are posted back with runOnUiThread. Example: a portal page that answers
        // 200 with content fails the 204-and-zero-length test, so the dialog is shown. An
        // IOException, such as a connect timeout after 1500 ms, is only logged and leaves the
        // dialog as it was.
        AsyncTask.execute {
            try {
                val urlc = URL("http://clients3.google.com/generate_204").openConnection() as HttpURLConnection
                urlc.setRequestProperty("User-Agent", "Android")
                urlc.setRequestProperty("Connection", "close")
                urlc.connectTimeout = 1500
                urlc.connect()
                if (urlc.responseCode == 204 && urlc.contentLength == 0) {
                    runOnUiThread { hideNetworkDialog() }
                } else {
                    Log.d("Network", "No internet :(")
                    runOnUiThread { showNetworkDialog() }
                }
                urlc.disconnect()
            } catch (e: IOException) {
                Log.e(ContentValues.TAG, "Error checking internet connection", e)
            }
        }
    }


    /**
     * The codes match onButtonClicked: 34 for the location settings prompt and 35 for wireless
     * settings. resultCode is not read, so the check reruns whether the user accepted or backed
     * out.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 34) {
            statusCheck()
        } else if (requestCode == 35) {
            networkCheck()
        }
    }


    /**
     * The initial check runs first, then one receiver is registered for both the provider and
     * connectivity actions.
     */
    override fun onResume() {
        super.onResume()
        statusCheck()
        val intentFilter = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(gpsReceiver, intentFilter)
    }

    /**
     * Must pair with the registration in onResume, because unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    override fun onPause() {
        super.onPause()
        unregisterReceiver(gpsReceiver)
    }


    /**
     * The two checks are independent, so both dialogs can appear stacked. The second fires only
     * when fine and coarse location are both denied, and it asks again under request code 45.
     * Neither dialog closes on an outside touch, and Cancel in either one finishes the activity.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AlertDialog.Builder(this).setTitle("Permission Denied")
                    .setMessage("You need to grant permission in order to use this app. " + "Please grant it to avoid interruption of service.")
                    .setPositiveButton("Grant"
                    ) { dialog, which ->
                        val intent = Intent()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        // The package URI points the settings screen at this app's own details
                        // page.
                        val uri = Uri.fromParts("package", packageName, null)
                        intent.data = uri
                        startActivity(intent)
                    }.setCancelable(false).setNegativeButton(android.R.string.cancel
                    ) { dialog, which ->
                        dialog.dismiss()
                        finish()
                    }.show()
        }
        if (EasyPermissions.somePermissionDenied(this, ACCESS_FINE_LOCATION)
                && EasyPermissions.somePermissionDenied(this, ACCESS_COARSE_LOCATION)) {
            AlertDialog.Builder(this).setTitle("Permission Denied")
                    .setMessage("You need to grant permission in order to use this app. " + "Please grant it to avoid interruption of service.")
                    .setPositiveButton("Grant"
                    ) { dialog, which ->
                        EasyPermissions.requestPermissions(this@ActionActivity,
                                "Grant location services.",
                                45, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
                    }.setCancelable(false).setNegativeButton(android.R.string.cancel
                    ) { dialog, which ->
                        dialog.dismiss()
                        finish()
                    }.show()
        }

    }

    /**
     * Stores the flag that updateValuesFromBundle reads back in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        if (outState != null)
            outState.putBoolean("TRACK", mRequestingLocationUpdates)

        super.onSaveInstanceState(outState)
    }

    /**
     * Starts the tracking service in the foreground only on Android O and newer; on older versions
     * a grant starts nothing here.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(Intent(this, LocationTrackingService::class.java))
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Hands the raw result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.dispose()
    }

}
