/*
 * Drives the home screen under Robolectric through its about page, its GPS and network dialogs and
 * its location-permission flow, against a backend started for each test. Each test builds a
 * signed-in home activity and changes the shadowed location, connectivity or permission state. It
 * then clicks dialog views or buttons through the private helpers, which all run the main looper
 * once afterwards so the app's reaction is applied before the asserts. Settings screens opened for
 * a result are answered with RESULT_CANCELED, so the dialogs can only go away because the app
 * checks the state again itself.
 */
package tech.britebex.b4u

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Context
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.net.ConnectivityManager
import android.provider.Settings
import android.support.design.widget.NavigationView
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tech.britebex.b4u.activity.AboutActivity
import tech.britebex.b4u.dialog.GpsDialog
import tech.britebex.b4u.dialog.NetworkDialog

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own backend;
     * startBackend also points the JVM's HTTP proxy at it, and stop() ends it after each test.
     */
    private val server = startBackend()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow lets tests switch the GPS provider on and off while the app is running.
     */
    private val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
    /**
     * The two permissions are in the same order as the two-entry result arrays passed to
     * onRequestPermissionsResult, which pair with them by index.
     */
    private val perms = arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)

    @After
    fun stop() = server.stop()

    /**
     * Yields null once the dialog fragment is dismissed or was never shown, which the tests use to
     * assert that a dialog is gone.
     */
    private inline fun <reified T : DialogFragment> dialog(activity: Activity) =
        (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

    private inline fun <reified T : DialogFragment> click(activity: Activity, id: Int) {
        // Clicks a view in the dialog fragment's own layout; the !! fail the test when the dialog
        // or its view is missing.
        dialog<T>(activity)!!.view!!.findViewById<TextView>(id).performClick()
        // A condition that is already true makes waitUntil idle the main looper exactly once,
        // running whatever the click posted.
        waitUntil { true }
    }

    /** Returns from the settings screen that [activity] opened for a result, checking its action and request code. */
    private fun returnFrom(activity: Activity, action: String, requestCode: Int) {
        // Takes the next activity started for a result off the shadow's queue, so a second call
        // sees the next start.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(listOf(action, requestCode), listOf(started.intent.action, started.requestCode))
        // The result is always cancelled, so the app can't rely on it and must read the GPS or
        // network state again.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        waitUntil { true }
    }

    // the app's dialogs are support AlertDialogs, EasyPermissions' rationale a platform one
    private fun press(button: Int) {
        // Support AlertDialog doesn't extend the platform AlertDialog, so both casts are tried.
        val dialog = ShadowDialog.getLatestDialog()
        ((dialog as? AlertDialog)?.getButton(button) ?: (dialog as android.app.AlertDialog).getButton(button)).performClick()
        waitUntil { true }
    }

    @Test
    fun aboutShowsTheAppNameAndVersion() {
        val home = signedInHome()
        // Fires the navigation drawer's about item as if it were tapped.
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.about, 0)
        val about = next(home)
        assertEquals(AboutActivity::class.java, about.javaClass)
        assertTrue(texts(about).containsAll(listOf("B4U", "Version 1.0")))
    }

    @Test
    fun gpsOffOrNoNetworkBlocksUntilRestored() {
        // Granted up front: without this, home asks for the permissions at start, as the
        // permission test below shows.
        shadowOf(app).grantPermissions(*perms)
        locations.setProviderEnabled(GPS_PROVIDER, false)
        val home = signedInHome()
        // Waits for the home content before acting on the dialog shown over it.
        waitUntil { home.findViewById<TextView>(R.id.mViewMore) != null }
        // mEnable opens the location source settings for a result, with the request code that
        // returnFrom checks.
        click<GpsDialog>(home, R.id.mEnable)
        // GPS is switched on before returning, so the app's check on return finds it enabled.
        locations.setProviderEnabled(GPS_PROVIDER, true)
        returnFrom(home, Settings.ACTION_LOCATION_SOURCE_SETTINGS, 34)
        assertEquals(null, dialog<GpsDialog>(home))

        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val connectivity = shadowOf(manager)
        // Kept so that the connection can be restored later.
        val network = manager.activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        // Clearing the network alone does nothing until the connectivity broadcast reaches the
        // app's receiver.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitUntil { dialog<NetworkDialog>(home) != null }
        click<NetworkDialog>(home, R.id.mEnable)
        connectivity.setActiveNetworkInfo(network)
        returnFrom(home, Settings.ACTION_WIRELESS_SETTINGS, 35)
        assertEquals(null, dialog<NetworkDialog>(home))

        locations.setProviderEnabled(GPS_PROVIDER, false)
        // The dialog shows again after GPS goes off while home is in front.
        waitUntil { dialog<GpsDialog>(home) != null }
        home.findViewById<TextView>(R.id.mViewMore).performClick()
        // While GPS is off, the activity that view more opens shows its own GpsDialog.
        assertTrue(dialog<GpsDialog>(next(home)) != null)
        // Cancel in the GPS dialog closes home.
        click<GpsDialog>(home, R.id.mCancel)
        assertTrue(home.isFinishing)
    }

    @Test
    fun refusedLocationPermissionsAskAgainOrOpenTheAppSettings() {
        val home = signedInHome()
        // Home asks for location permissions as soon as it starts, with request code 45.
        val asked = shadowOf(home).lastRequestedPermission
        assertEquals(45, asked.requestCode)
        val denied = intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED)
        // refused for good: only the app's settings can grant
        home.onRequestPermissionsResult(45, perms, denied)
        shadowOf(home).clearNextStartedActivities() // the permission request
        // The positive button of the app's dialog opens this package's app details settings.
        press(BUTTON_POSITIVE)
        val settings = shadowOf(home).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:tech.britebex.b4u", settings.dataString)
        // refused once: "Grant" asks again, after EasyPermissions' rationale
        perms.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        home.onRequestPermissionsResult(45, perms, denied)
        // The first press is the app's "Grant"; the second is the rationale's positive button,
        // which requests the permissions again.
        press(BUTTON_POSITIVE)
        press(BUTTON_POSITIVE)
        // A new request object shows that the permissions were asked for again.
        assertNotSame(asked, shadowOf(home).lastRequestedPermission)
        shadowOf(app).grantPermissions(*perms)
        home.onRequestPermissionsResult(45, perms, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        // Once both permissions are granted, the app starts its service with this action.
        assertEquals("start_foreground_service", shadowOf(app).nextStartedService.action)
        // cancel closes the app
        home.onRequestPermissionsResult(45, perms, denied)
        press(BUTTON_NEGATIVE)
        assertTrue(home.isFinishing)
    }
}
