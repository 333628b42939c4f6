/*
 * Gathers top-level helpers and extension functions used by activities and fragments: fragment
 * transactions, dialog and progress display, default shared-preference access, input checks,
 * connectivity checks and construction of the Retrofit ApiSocket. The preference helpers and the
 * API builders share state: getApiSocket reads the "token" entry written through setDefaults, and
 * logout clears every entry, including that token. Activity variants work on
 * supportFragmentManager and Fragment variants on childFragmentManager, so a dialog or progress
 * ring must be hidden through the same kind of receiver that showed it. Network requests pass
 * through an interceptor that adds the bearer token and refuses to proceed while no network is
 * connected.
 */
package tech.britebex.b4u.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import com.google.android.gms.location.LocationRequest
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory
import tech.britebex.b4u.KToast.KToast
import tech.britebex.b4u.dialog.GpsDialog
import tech.britebex.b4u.dialog.NetworkDialog
import tech.britebex.b4u.network.ApiSocket
import tech.britebex.b4u.network.exception.NoNetworkException
import tech.britebex.b4u.progress.ProgressRing
import tech.britebex.b4u.service.LocationTrackingService

/**
 * Functions & Extensions
 */

fun FragmentActivity.provideFragment(fragment: Fragment, containerResId: Int, isReplace: Boolean = true, isBackStacked: Boolean = false) {
    supportFragmentManager.beginTransaction().apply {
        if (isReplace) replace(containerResId, fragment, fragment.getTagName())
        else add(containerResId, fragment, fragment.getTagName())
        if (isBackStacked) addToBackStack(null)
        commit()
    }
    Log.e("error","catched")
}

/**
 * Unlike the activity version, this defaults to adding plus a back-stack entry, uses the child
 * fragment manager and takes an explicit tag.
 */
fun Fragment.provideFragment(fragment: Fragment, containerResId: Int, name:String, isReplace: Boolean = false, isBackstacked: Boolean = true) {
    childFragmentManager.beginTransaction().apply {
        if (isReplace) replace(containerResId, fragment, name)
        else add(containerResId, fragment, name)
        if (isBackstacked) addToBackStack(null)
        commit()
    }
}

fun Context.getColorFromResId(resId: Int): Int {
    return ContextCompat.getColor(this, resId)
}

/**
 * Returns false both when no active network exists and when one exists but is not yet connected.
 */
private fun isNetworkConnected(context: Context): Boolean { // if no network is available networkInfo will be null
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = connectivityManager.activeNetworkInfo

    return networkInfo != null && networkInfo.isConnected
}

fun Activity.showSnackBar(message:String){
    Snackbar.make(findViewById<View>(android.R.id.content),message,Snackbar.LENGTH_LONG).show()
}

fun Fragment.showSnackBar(message: String){
    // Requires the fragment to be attached, since activity is dereferenced with !!.
    Snackbar.make(this.activity!!.findViewById(android.R.id.content),message,Snackbar.LENGTH_LONG).show()
}

fun ImageView.setVectorDrawable(resId:Int){
    setImageDrawable(VectorDrawableCompat.create(resources,resId,null))
}

fun ImageView.setBackgroundWithDrawable(resId:Int){
    background = ContextCompat.getDrawable(context,resId)
}

fun FragmentActivity.showProgress() {
    val progressRingDialog = ProgressRing()
    // The check against existing fragments keeps a second ring from stacking on top of one already
    // shown by this manager.
    if (!supportFragmentManager.fragments.any { it is ProgressRing })
        progressRingDialog.show(supportFragmentManager, "Progress")
}

fun Fragment.showProgress() {
    val progressRingDialog = ProgressRing()
    if (!childFragmentManager.fragments.any { it is ProgressRing })
        progressRingDialog.show(childFragmentManager, "Progress")
}

fun  FragmentActivity.hideProgress() {
   // Dismisses every ProgressRing in this manager, so a single call undoes any number of
   // showProgress calls.
   supportFragmentManager.fragments.filterIsInstance<ProgressRing>().forEach { it.dismiss() }
}

fun  Fragment.hideProgress() {
    childFragmentManager.fragments.filterIsInstance<ProgressRing>().forEach { it.dismiss() }
}

fun FragmentActivity.showGpsDialog() {
    val gpsDialog = GpsDialog()
    // The dialog is non-cancelable, so it stays until hideGpsDialog dismisses it.
    if (!supportFragmentManager.fragments.any { it is GpsDialog }){
        gpsDialog.setCancelable(false)
        gpsDialog.show(supportFragmentManager, "Progress")
    }
}

fun FragmentActivity.showNetworkDialog() {
    val gpsDialog = NetworkDialog()
    if (!supportFragmentManager.fragments.any { it is NetworkDialog }){
        gpsDialog.setCancelable(false)
        gpsDialog.show(supportFragmentManager, "Progress")
    }
}

fun  FragmentActivity.hideGpsDialog() {
    supportFragmentManager.fragments.filterIsInstance<GpsDialog>().forEach { it.dismiss() }
}

fun  FragmentActivity.hideNetworkDialog() {
    supportFragmentManager.fragments.filterIsInstance<NetworkDialog>().forEach { it.dismiss() }
}

/**
 * apply writes to disk asynchronously; getDefaults sees the new value at once because the
 * in-memory map updates immediately.
 */
fun Context.setDefaults(key: String, value: String) {
    val edit = PreferenceManager.getDefaultSharedPreferences(WeakReference(this).get()).edit()
    edit.putString(key, value)
    edit.apply()
}

fun Context.getDefaults(key:String):String? {
    val pref = PreferenceManager.getDefaultSharedPreferences(WeakReference(this).get())
    // Returns null for a missing key rather than an empty string.
    return pref.getString(key, null)
}

fun Fragment.setDefaults(key:String,value: String){
    val edit = PreferenceManager.getDefaultSharedPreferences(WeakReference(this.context).get()).edit()
    edit.putString(key, value)
    // commit writes synchronously on the calling thread and returns whether the write succeeded,
    // unlike the Context version's apply.
    edit.commit()
}
fun Fragment.getDefaults(key:String):String? {
    val pref = PreferenceManager.getDefaultSharedPreferences(WeakReference(this.context).get())
    return pref.getString(key, null)
}

fun Context.logout() {
    var edit = PreferenceManager.getDefaultSharedPreferences(WeakReference(this).get()).edit()
    // A failure to stop the tracking service is only printed, so preferences are still cleared
    // afterwards.
    try {
        this.stopService(Intent(this, LocationTrackingService::class.java))
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // Clearing removes the stored token, so an ApiSocket built after logout sends no Authorization
    // header.
    edit.clear()
    edit.apply()
}

fun Activity.hasInternetAccess() {
    // Runs on a background executor and only logs the outcome; callers get no result back.
    AsyncTask.execute {
        try {
            val urlc = URL("http://clients3.google.com/generate_204").openConnection() as HttpURLConnection
            urlc.setRequestProperty("User-Agent", "Android")
            urlc.setRequestProperty("Connection", "close")
            urlc.connectTimeout = 1500
            urlc.connect()
            // A 204 status with an empty body counts as reachable; any other response is logged as
            // no internet.
            if (urlc.responseCode == 204 && urlc.contentLength == 0)
                Log.d("Network", "Internet YAY")
            else
                Log.d("Network", "No internet :(")
            urlc.disconnect()
        } catch (e: IOException) {
            Log.e(getTagName(), "Error checking internet connection", e)
        }
    }
}

fun Activity.getApiSocket():ApiSocket{
    var token:String? = null

    val loggin = HttpLoggingInterceptor()
    loggin.level = HttpLoggingInterceptor.Level.BASIC
    // Both read and connect timeouts are 120 seconds, and connection failures are retried by
    // OkHttp.
    val builder = OkHttpClient.Builder().addInterceptor(loggin).readTimeout(120, TimeUnit.SECONDS).connectTimeout(120, TimeUnit.SECONDS).retryOnConnectionFailure(true)

    // The token is read once here and captured by the interceptor, so a token saved later needs a
    // new ApiSocket.
    token =getDefaults("token")
    // Interceptors run in the order added, so the logging interceptor sees each request before
    // this one attaches the header or throws.
    builder.addInterceptor { chain ->
        val request = chain.request().newBuilder().apply { if (token != null) addHeader("Authorization", "Bearer "+token) }.build()
        // Throwing inside the chain stops the call before any socket is opened and hands
        // NoNetworkException to the caller.
        if (!isNetworkConnected(this)) {
            throw NoNetworkException()
        } else {
            chain.proceed(request)
        }
    }

    return Retrofit.Builder().baseUrl("http://backend.example/")
            .addConverterFactory(JacksonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(builder.build())
            .build()
            .create(ApiSocket::class.java)
}



fun Fragment.getApiSocket():ApiSocket{
    var token:String? = null

    val loggin = HttpLoggingInterceptor()
    loggin.level = HttpLoggingInterceptor.Level.BASIC
    val builder = OkHttpClient.Builder().addInterceptor(loggin).readTimeout(120, TimeUnit.SECONDS).connectTimeout(120, TimeUnit.SECONDS).retryOnConnectionFailure(true)
    token =getDefaults("token")

    builder.addInterceptor { chain ->
        val request = chain.request().newBuilder().apply { if (token != null) addHeader("Authorization", "Bearer "+token) }.build()
        // context and activity are dereferenced with !! at request time, so the fragment must
        // still be attached whenever a request runs.
        if (!isNetworkConnected(context!!)) {
            // Shows a warning toast for one second before failing the request.
            KToast.warningToast(activity!!,"No network connection",Gravity.BOTTOM,1000)
            throw NoNetworkException()
        } else {
            chain.proceed(request)
        }
    }

    return Retrofit.Builder().baseUrl("http://backend.example/")
            .addConverterFactory(JacksonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(builder.build())
            .build()
            .create(ApiSocket::class.java)
}

// checking if the EditText is empty
fun checkIfEmpty(vararg editTexts:EditText):Boolean{
    // Returns true on the first empty field; with no arguments the loop never runs and the result
    // is false.
    var isEmpty = false
    for (editText in editTexts){
        if (TextUtils.isEmpty(editText.text)){
            isEmpty = true
            break
        }
    }
    return isEmpty
}

fun Activity.getTagName():String = this::class.java.simpleName
fun Fragment.getTagName():String = this::class.java.simpleName
fun Activity.logException(throwable: Throwable) = Log.e(getTagName(), "something happened", throwable)
fun Fragment.logException(throwable: Throwable) = Log.e(getTagName(), "something happened", throwable)


/**
 * Throws when the device has no LOCATION_MODE setting, so callers must catch
 * SettingNotFoundException.
 */
@Throws(Settings.SettingNotFoundException::class)
fun Context.getLocationMode(): Int = Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE)

fun EditText.checkIfEmpty():String?{
    // An empty field shows a short toast and yields null; otherwise the raw text is returned,
    // spaces included.
    return if (TextUtils.isEmpty(this.text.toString())) {
        Toast.makeText(context,"Field must not be empty",Toast.LENGTH_SHORT).show()
        return null
    } else{
        this.text.toString()
    }
}

fun ImageView.setImageWithVector(resId: Int) = setImageDrawable(VectorDrawableCompat.create(resources, resId, null))

/**
 * True when the text does not match the platform email pattern, so an empty field also counts as
 * invalid.
 */
fun notEmailValid(editText: EditText): Boolean = !(Patterns.EMAIL_ADDRESS.matcher(editText.text.toString()).matches())

/**
 * Counts every character, spaces included: "12345678" (8) is invalid, "123456789" (9) passes.
 */
fun inValidMobile(editText: EditText): Boolean = editText.text.length < 9

fun EditText.parseText():String = this.text.toString()

fun checkNotEmpty(vararg elements:String?):Boolean{
    var empty = false
    // Null and "" count as empty but "  " does not; for example ("a", "") gives false, and no
    // arguments gives true.
    for (item in elements){
        if (item == null || item == ""){
            empty = true
            break
        }
    }
    return !empty
}

fun Context.checkIfGpsStatus(): Boolean {
    val locationManager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // Checks only the GPS provider, so a device using network location alone still returns false.
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
}

fun Context.createLocationRequest() {
    LocationRequest().apply {
        interval = 10000
        fastestInterval = 5000
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }
}
