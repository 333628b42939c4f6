/*
 * Hosts the main screen: a navigation drawer, a two-tab pager of ticket lists, and the
 * location-tracking service, while watching GPS and network state. Tickets are fetched through the
 * ApiSocket on a background thread and delivered to onResponse on the main thread. onResponse
 * builds the pager once, guarded by loadFirst, and afterwards pushes fresh lists into the existing
 * HomeFragment instances. GPS and connectivity are checked at creation, on each resume, when a
 * settings screen returns through onActivityResult, and by a receiver registered in onResume and
 * unregistered in onPause. The tracking service starts once EasyPermissions reports location
 * permission held or granted, and all ticket subscriptions share one CompositeDisposable.
 */
package tech.britebex.b4u.activity

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.widget.TextView

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.android.synthetic.main.activity_home.*

import pub.devrel.easypermissions.EasyPermissions

import tech.britebex.b4u.R
import tech.britebex.b4u.KToast.KToast
import tech.britebex.b4u.adapter.TabPagerAdapter
import tech.britebex.b4u.extensions.checkIfGpsStatus
import tech.britebex.b4u.extensions.getApiSocket
import tech.britebex.b4u.extensions.getDefaults
import tech.britebex.b4u.extensions.hideGpsDialog
import tech.britebex.b4u.extensions.hideNetworkDialog
import tech.britebex.b4u.extensions.hideProgress
import tech.britebex.b4u.extensions.showGpsDialog
import tech.britebex.b4u.extensions.showNetworkDialog
import tech.britebex.b4u.extensions.showProgress
import tech.britebex.b4u.fragments.HomeFragment
import tech.britebex.b4u.listener.CommunicationListener
import tech.britebex.b4u.listener.OnFragmentInteractionListener
import tech.britebex.b4u.network.ApiSocket
import tech.britebex.b4u.network.exception.NoNetworkException
import tech.britebex.b4u.network.models.TicketsPojo
import tech.britebex.b4u.service.LocationTrackingService

class HomeActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
        OnFragmentInteractionListener, EasyPermissions.PermissionCallbacks, CommunicationListener{
    /**
     * Handles the two button keys "network" and "gps"; any other string does nothing.
     */
    override fun onButtonClicked(settings : String) {
        when (settings){
            "network"->{
                // Request code 35 makes onActivityResult re-run networkCheck when the settings
                // screen returns, whatever result code it brings.
                startActivityForResult(Intent(Settings.ACTION_WIRELESS_SETTINGS),35)
            }
            "gps"->{
                // This request is only used to ask SettingsClient whether the device settings
                // could satisfy high-accuracy updates every 10 s (at fastest 5 s); no location
                // updates are requested here.
                val locationRequest = LocationRequest()
                locationRequest.interval = 10000
                locationRequest.fastestInterval = 5000
                locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

                val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)

                val client: SettingsClient = LocationServices.getSettingsClient(this)
                val task: Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())

                // Success means current settings already satisfy the request, so the GPS dialog
                // can be hidden without further prompting.
                task.addOnSuccessListener(OnSuccessListener<LocationSettingsResponse>() {

                    hideGpsDialog()
                })
                // Failures that are not ResolvableApiException are dropped, leaving the GPS dialog
                // as it was; for resolvable ones, request code 34 makes onActivityResult re-run
                // statusCheck whatever the user chose.
                task.addOnFailureListener(OnFailureListener(){exception->
                    if (exception is ResolvableApiException) {
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            exception.startResolutionForResult(this@HomeActivity,
                                    34)
                        } catch (sendEx : IntentSender.SendIntentException) {
                            // Ignore the error.
                        }
                    }
                })
            }
        }
    }

    private var permissions = arrayOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)

    private var fusedLocationClient: FusedLocationProviderClient? = null
    var callBack: LocationCallback? = null
    /**
     * Written under key "TRACK" in onSaveInstanceState and read back by updateValuesFromBundle, so
     * the flag survives recreation of the activity.
     */
    private var mRequestingLocationUpdates = false

    private val UPDATE_INTERVAL_IN_MILLISECONDS: Long = 1000

    private val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS: Long = 1000
    val builder = LocationSettingsRequest.Builder()

    /**
     * Looked up again on every networkCheck call, so it is only non-null after the first check.
     */
    private var connectivityManager : ConnectivityManager? = null
    /**
     * Assigned in onCreate; loadData and onResume dereference it with !!, so both depend on
     * onCreate having run first.
     */
    private var mApiSocket : ApiSocket? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        setSupportActionBar(toolbar)
        // The toggle must be added as a drawer listener and synced so the toolbar icon reflects
        // the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(this@HomeActivity, drawer_layout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()
        nav_view.setNavigationItemSelectedListener(this@HomeActivity)
        title = getString(R.string.app_name)
        statusCheck()
        isGooglePlayServicesAvailable(this@HomeActivity)
        // Must come before loadData, which dereferences mApiSocket with !!.
        mApiSocket = getApiSocket()
        // The progress indicator stays up until onResponse or onError hides it.
        showProgress()
        loadData()
        service = Intent(this@HomeActivity, LocationTrackingService::class.java)
        // On a first launch the bundle is null and mRequestingLocationUpdates stays false.
        updateValuesFromBundle(savedInstanceState)

        // Tabs get their titles only once onResponse sets the pager's adapter.
        mTablayout.setupWithViewPager(mViewPager)
        // hasPermissions is true only when both permissions are held; otherwise the request with
        // code 45 comes back through onRequestPermissionsResult to the EasyPermissions callbacks
        // below.
        if(EasyPermissions.hasPermissions(this@HomeActivity, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)){
            startService()
        } else{
            EasyPermissions.requestPermissions(this@HomeActivity,"You need to grant permission to use this app.",45,
                    ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        }
        // Pull-to-refresh triggers another fetch; onResponse clears the refreshing spinner.
        swipeRefreshLayout.setOnRefreshListener {
            loadData()
        }
    }

    /**
     * Subscribes on a new thread so the network call stays off the main thread, and observes on
     * the main thread because onResponse and onError touch views; the subscription is kept in
     * disposable so it can be cancelled with the activity.
     */
    private fun loadData() {
        disposable.add(mApiSocket!!.getTickets
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( {this.onResponse(it)},{this.onError(it)}))

    }

    /**
     * Shows or hides the GPS dialog from the current GPS state, then does the same for the network
     * dialog.
     */
    private fun statusCheck() {
        if (!checkIfGpsStatus()) {
            showGpsDialog()
        } else {
            hideGpsDialog()
        }
        networkCheck()
    }

    /**
     * The apply block is skipped when the bundle is null, but super still runs so view state is
     * saved.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle?) {
        savedInstanceState?.apply {
            putBoolean("TRACK", mRequestingLocationUpdates)
        }
        super.onSaveInstanceState(savedInstanceState)
    }

    /**
     * The key check keeps the flag unchanged when the bundle was saved without "TRACK".
     */
    private fun updateValuesFromBundle(savedInstanceState: Bundle?) {
        savedInstanceState?.apply {
            if (keySet().contains("TRACK")) {
                mRequestingLocationUpdates = getBoolean("TRACK")
            }
        }
    }

    /**
     * Back first closes an open drawer; only with the drawer closed does it fall through to the
     * default behaviour.
     */
    override fun onBackPressed() {
        when {
            drawer_layout.isDrawerOpen(GravityCompat.START) -> drawer_layout.closeDrawer(GravityCompat.START)
            else -> super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            when (item.itemId) {
                R.id.about -> {
                    startActivity(Intent(this@HomeActivity, AboutActivity::class.java))
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }

    /**
     * Returning true marks the item as selected, and the drawer closes for every item, including
     * ids not handled here.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.about -> {
                startActivity(Intent(this@HomeActivity, AboutActivity::class.java))
            }
            // Logout stops the tracking service and disposes every pending subscription before
            // finishing, so no late response reaches a closing activity.
            R.id.logout -> {
                stopService()
                showProgress()
                disposable.dispose()
                finish()
            }
        }
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Example: a response with 3 issues sets the pending count to "3", and the name and phone are
     * filled into both the main views and the drawer header from getDefaults.
     */
    private fun onResponse(ticketsPojo: TicketsPojo) {
                hideProgress()
                swipeRefreshLayout.isRefreshing = false
                mPendingOrderCount.text = ticketsPojo.issues.size.toString()
                mPhone.text = getDefaults("phone")
                mName.text = getDefaults("name")
                nav_view.getHeaderView(0).findViewById<TextView>(R.id.mName).text = getDefaults("name")
                nav_view.getHeaderView(0).findViewById<TextView>(R.id.mPhone).text = getDefaults("phone")


                // The pager is built only on the first response; later responses reuse the
                // fragments already held by supportFragmentManager.
                if (loadFirst) {

                    loadFirst = false
                    val viewPager = mViewPager

                    val adapter = TabPagerAdapter(supportFragmentManager)
                    // Lists are copied into ArrayList because putSerializable needs a
                    // Serializable; the first tab holds issues under "api/home" and the second
                    // holds reassign requests under "reassign_data".
                    adapter.addFragment(HomeFragment.newInstance(Bundle().apply {
                        putSerializable("api/home", ArrayList(ticketsPojo.issues))
                    }), "Customer Service")

                    adapter.addFragment(HomeFragment.newInstance(Bundle().apply {
                        putSerializable("reassign_data", ArrayList(ticketsPojo.reassignRequests))
                    }), "Reassign Requests")
                    viewPager.adapter = adapter

                } else {
                    // Each HomeFragment is routed by its fragment field: one equal to
                    // "reassign_data" receives reassign requests, every other HomeFragment
                    // receives issues.
                    supportFragmentManager.fragments.filterIsInstance<HomeFragment>()
                            .forEach { fragment ->
                                when {
                                    fragment.fragment.equals("reassign_data") -> {

                                        fragment.refreshData(ArrayList(ticketsPojo.reassignRequests))
                                    }
                                    else -> {
                                        fragment.refreshData(ArrayList(ticketsPojo.issues))
                                    }
                                }
                            }
                }

    }

    /**
     * Hides progress and logs the error; a NoNetworkException gets a warning toast, any other
     * Throwable a generic error toast.
     */
    private fun onError(e: Throwable) {
        hideProgress()
        Log.e("HomeActivity", e.toString())
        when(e is NoNetworkException){
            true-> {KToast.warningToast(this@HomeActivity, "No network connection",Gravity.BOTTOM, 1000)}
            else->{KToast.errorToast(this@HomeActivity, "Something went wrong please try again later",Gravity.BOTTOM, 1000)}
        }

    }

    /**
     * Only page 7 is handled: it forwards the "api/home" value to ActionActivity, so dataBundle
     * must be non-null for that page; other page values do nothing.
     */
    override fun onFragmentInteracted(page : Int, dataBundle: Bundle?) {
        when(page){

            7->{
                startActivity(Intent(this@HomeActivity, ActionActivity::class.java).apply {
                   putExtra("api/home", dataBundle!!.getSerializable("api/home"))
                })
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // When a permission is permanently denied, the system will not prompt again, so this
        // dialog sends the user to the app's details page in system settings; cancelling finishes
        // the activity.
        if (EasyPermissions.somePermissionPermanentlyDenied(this@HomeActivity, perms)) {
            AlertDialog.Builder(this@HomeActivity).setTitle("Permission Denied")
                    .setMessage("You need to grant permission in order to use this app. Please grant it to avoid interruption of service.")
                    .setPositiveButton("Grant") { _, _ ->
                        startActivity(Intent().apply {
                            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            data = Uri.fromParts("package", packageName, null)
                        })
                    }.setCancelable(false)
                    .setNegativeButton(android.R.string.cancel) { di, _ ->
                        di.dismiss()
                        finish()
                    }.show()
        }
        // When both location permissions are still denied, this dialog offers to request them
        // again with code 45; cancelling finishes the activity.
        if (EasyPermissions.somePermissionDenied(this@HomeActivity, ACCESS_FINE_LOCATION) && EasyPermissions.somePermissionDenied(this@HomeActivity, ACCESS_COARSE_LOCATION)) {
            AlertDialog.Builder(this@HomeActivity).setTitle("Permission Denied")
                    .setMessage("You need to grant permission in order to use this app. " +
                            "Please grant it to avoid interruption of service.")
                    .setPositiveButton("Grant") { dialog, _ ->
                        EasyPermissions.requestPermissions(this@HomeActivity, "Grant location services.", 45,
                                ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
                    }.setCancelable(false)
                    .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                        dialog.dismiss()
                        finish()
                    }.show()
        }
    }

    /**
     * EasyPermissions calls this with whichever permissions were granted, so the service starts
     * even if only one of the two location permissions was allowed.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        startService()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to EasyPermissions is what dispatches results to onPermissionsGranted and
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this@HomeActivity)
    }

    /**
     * Once disposed, a CompositeDisposable disposes any later-added subscription at once, so
     * fetches added after logout or destroy never deliver.
     */
    private val disposable =  CompositeDisposable()

    private var service : Intent? = null
    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.dispose()
    }

    /**
     * Code 34 comes from the GPS settings resolution and code 35 from the wireless settings
     * screen; other request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode==34){

            statusCheck()

        }else if(requestCode==35){
            networkCheck()
        }
    }

    /**
     * Ticket data is fetched again on every resume, and the GPS and network dialogs are re-checked
     * because settings may have changed while paused.
     */
    override fun onResume() {
        super.onResume()
        showProgress()
        disposable.add(mApiSocket!!.getTickets
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( {this.onResponse(it)},{this.onError(it)}))
        statusCheck()
        // One receiver listens for both the location-provider change and the connectivity change
        // actions.
        registerReceiver(gpsReceiver, IntentFilter("android.location.PROVIDERS_CHANGED").apply {
            addAction("android.net.conn.CONNECTIVITY_CHANGE") } )

    }

    override fun onPause() {
        super.onPause()
        // Must stay paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(gpsReceiver)
    }

    /**
     * True until the first response has built the pager; onResponse sets it to false.
     */
    var loadFirst : Boolean = true

    /**
     * Provider changes re-evaluate only the GPS dialog, and connectivity changes re-evaluate only
     * the network dialog.
     */
    private val gpsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            when(intent.action){
                "android.location.PROVIDERS_CHANGED" ->{
                    if (!checkIfGpsStatus()) {
                        showGpsDialog()
                    } else {
                        hideGpsDialog()
                    }
                }"android.net.conn.CONNECTIVITY_CHANGE"->{
                    networkCheck()
                }
            }
        }
    }

    /**
     * Example: a CONNECTED network hides the dialog, a null or DISCONNECTED network shows it, and
     * an intermediate state such as CONNECTING leaves the dialog as it is.
     */
    private fun networkCheck(){
        connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager!!.activeNetworkInfo


        if (activeNetwork != null && activeNetwork.detailedState == NetworkInfo.DetailedState.CONNECTED) {
            hideNetworkDialog()
        } else if(activeNetwork == null || activeNetwork.detailedState == NetworkInfo.DetailedState.DISCONNECTED){
            showNetworkDialog()
        }

    }
    /**
     * Returns true only for ConnectionResult.SUCCESS; any other status returns false, and the
     * error dialog with request code 2404 appears only when the error is user-resolvable.
     * Cancelling that dialog opens the store page for Google Play services.
     */
    private fun isGooglePlayServicesAvailable( activity : Activity) : Boolean{
        val googleApiAvailability: GoogleApiAvailability = GoogleApiAvailability.getInstance()
        val status: Int = googleApiAvailability.isGooglePlayServicesAvailable(activity)
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(activity, status, 2404,
                        DialogInterface.OnCancelListener {
                            // Prompt user to update Google Play services.
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.google.android.gms")))
                        }).show()
            }
            return false
        }
        return true
    }

    /**
     * Checks real reachability rather than just an active network; dialog changes are posted with
     * runOnUiThread because views may only be touched on the main thread.
     */
    private fun hasInternetAccess() {
        // Runs on an AsyncTask background thread; the dialog helpers run back on the main thread.
        AsyncTask.execute {
            try {
                val url = URL("http://clients3.google.com/generate_204")
                val urlc = url.openConnection() as HttpURLConnection
                urlc.setRequestProperty("User-Agent", "Android")
                urlc.setRequestProperty("Connection", "close")
                // A 1500 ms connect timeout bounds how long the check can wait before an
                // IOException is thrown.
                urlc.connectTimeout = 1500
                urlc.connect()
                // Only a 204 response with zero content length counts as online; any other code or
                // body, for example a 200 with content, shows the network dialog.
                if (urlc.responseCode == 204 && urlc.contentLength == 0) {
                    runOnUiThread { hideNetworkDialog() }
                } else {
                    Log.d("Network", "No internet :(")
                    runOnUiThread { showNetworkDialog() }
                }
                urlc.disconnect()
            } catch (e: IOException) {
                // On an IOException, such as a timeout, the error is only logged and the dialog
                // state is left unchanged.
                Log.e(ContentValues.TAG, "Error checking internet connection", e)
            }
        }
    }

    /**
     * The action string tells LocationTrackingService to start in the foreground; from Android O
     * onward startForegroundService is required, and the service must then call startForeground
     * promptly.
     */
    private fun startService(){
        val intent = Intent(this@HomeActivity, LocationTrackingService::class.java)
        intent.action = "start_foreground_service"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }


    }

    /**
     * Stopping is requested by delivering an intent with action "stop_foreground_service" through
     * the same start calls, not through Context.stopService.
     */
    fun stopService(){
        val intent = Intent(this@HomeActivity, LocationTrackingService::class.java)
        intent.action = "stop_foreground_service"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

    /**
     * Both lazily resolve the database root reference on first access, and nothing touches the
     * database until then.
     */
    val mDataBase: DatabaseReference by lazy { FirebaseDatabase.getInstance().reference }
    val mActiveDataBase : DatabaseReference by lazy { FirebaseDatabase.getInstance().reference }
}
