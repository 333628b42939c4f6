package tech.britebex.b4u

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.preference.PreferenceManager
import android.support.design.widget.NavigationView
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.britebex.b4u.models.DataModel
import tech.britebex.b4u.service.LocationTrackingService

@RunWith(RobolectricTestRunner::class)
class TrackingTest {
    private val server = startBackend()
    private val app = RuntimeEnvironment.getApplication()
    private val db = FirebaseDatabase.getInstance()
    private val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    @After
    fun stop() = server.stop()

    private fun report(lat: Double, lng: Double) {
        locations.simulateLocation(Location(GPS_PROVIDER).apply { latitude = lat; longitude = lng })
        waitUntil { true }
    }

    @Test
    fun signedInLocationsAreTrackedUntilLogout() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val home = signedInHome()
        val start = shadowOf(app).nextStartedService
        assertEquals("start_foreground_service", start.action)
        val controller = Robolectric.buildService(LocationTrackingService::class.java, start).create().startCommand(0, 1)
        val service = shadowOf(controller.get())
        assertEquals("B4U is running", service.lastForegroundNotification.extras.getString("android.text"))

        report(12.5, 77.25)
        val data = db.getReference("staffs").child("data/7").value as DataModel
        assertEquals(listOf(7, 77.25, 12.5, "Ravi Kumar"), listOf(data.id, data.longitude, data.latitude, data.name))
        assertEquals("is_active", db.getReference("activeStaffs").child("active/7").value)

        // logout from the drawer
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.logout, 0)
        controller.withIntent(shadowOf(app).nextStartedService.also { assertEquals("stop_foreground_service", it.action) })
            .startCommand(0, 2)
        assertTrue(home.isFinishing)
        assertTrue(service.isStoppedBySelf)
        report(1.0, 2.0)
        assertNull(db.getReference("staffs").value)
        assertNull(db.getReference("activeStaffs").value)
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).all.isEmpty())
        val next = preLogin()
        assertEquals(listOf("Login", "Track ticket", "Create issue"), texts(next))
    }

    @Test
    fun logoutSignsOutWhenTrackingNeverStarted() {
        val home = signedInHome() // location permission not granted: no tracking
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.logout, 0)
        val stop = shadowOf(app).nextStartedService
        assertEquals("stop_foreground_service", stop.action)
        val service = Robolectric.buildService(LocationTrackingService::class.java, stop).create().startCommand(0, 1).get()
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).all.isEmpty())
    }
}
