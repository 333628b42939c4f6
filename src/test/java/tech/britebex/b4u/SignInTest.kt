/*
 * Checks sign-in under Robolectric against a backend started for each test. The tests cover the
 * login form, what the app stores in its default shared preferences, how requests are logged,
 * automatic sign-in with stored credentials, and the home screen's lists. The tests reach the form
 * through loginScreen and fill it with login. waitUntil runs the main looper while backend answers
 * arrive on other threads. Success is read from the next started activity and from the preference
 * values the app writes.
 */
package tech.britebex.b4u

import android.preference.PreferenceManager
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tech.britebex.b4u.activity.HomeActivity
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * Each test instance starts its own backend, so stopping it in one test leaves the others
     * unaffected.
     */
    private val server: BackendServer = startBackend()
    /**
     * These are the same preferences the app writes, read here to check the stored staff fields
     * and token.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @After
    fun stop() = server.stop()

    /**
     * After the splash, tapping mLogin shows the form; the wait ends when the username field
     * exists.
     */
    private fun loginScreen() = preLogin().also {
        it.findViewById<View>(R.id.mLogin).performClick()
        waitUntil { it.findViewById<View>(R.id.mUsername) != null }
    }

    @Test
    fun signingInStoresTheStaffAndOpensHome() {
        val logged = StringBuilder()
        // useBackend sets the OkHttp logger to WARNING; INFO lets each request and answer line
        // reach the handler below.
        okHttpLog.level = Level.INFO
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged.appendLine(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        // Added before signing in so the login request is captured, and removed once home has been
        // started.
        okHttpLog.addHandler(handler)
        val start = loginScreen()
        login(start, "ravi", "ravi123")
        // Sign-in is complete when the start activity asks for the next screen.
        waitUntil { shadowOf(start).peekNextStartedActivity() != null }
        okHttpLog.removeHandler(handler)
        // the request is logged, its password and the token it answers are not
        assertTrue(logged.contains("POST http://backend.example/login"))
        // The token is read from preferences after sign-in, so the check covers the exact value
        // the server returned.
        assertFalse(logged.contains("ravi123") || logged.contains(prefs.getString("token", null)!!))
        assertEquals(HomeActivity::class.java.name, shadowOf(start).nextStartedActivity.component!!.className)
        assertTrue(start.isFinishing)
        // Each preference key pairs by position with the expected value the backend holds for
        // these credentials.
        assertEquals(listOf("7", "9876543210", "Ravi Kumar", "ravi", "ravi123"),
            listOf("roll_id", "phone", "name", "username", "password").map { prefs.getString(it, null) })
        assertTrue(prefs.getString("token", null)!!.isNotEmpty())
    }

    @Test
    fun anEmptyFieldSendsNothingAndAWrongPasswordShowsTheServersMessage() {
        val start = loginScreen()
        login(start, "ravi", "")
        // An empty field shows a message in the layout rather than a toast.
        waitUntil { texts(start).contains("Please enter username and password") }
        assertNull(ShadowToast.getLatestToast())

        // A wrong password makes the app show the server's message as a toast.
        login(start, "ravi", "wrong")
        waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast())
        // After a rejected sign-in, the username field is cleared.
        assertEquals("", start.findViewById<EditText>(R.id.mUsername).text.toString())
        assertNull(shadowOf(start).peekNextStartedActivity())
        assertNull(prefs.getString("token", null))
    }

    @Test
    fun storedCredentialsSignInAtStartAndAFailureShowsTheLoginScreen() {
        // signedInHome stores credentials first, so the app signs in on its own at start.
        assertEquals(HomeActivity::class.java, signedInHome().javaClass)
        assertTrue(prefs.getString("token", null)!!.isNotEmpty())
        // The credentials stay stored, so the next launch tries to sign in again and fails against
        // the stopped server.
        server.stop()
        val start = preLogin()
        waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals("Something went wrong please try again later", ShadowToast.getTextOfLatestToast())
        // After the failure, the login form is shown.
        waitUntil { start.findViewById<View>(R.id.mUsername) != null }
    }

    @Test
    fun homeShowsMyTicketsAndRequestsAndRefreshes() {
        val home = signedInHome()
        // The count is empty until the home answer arrives.
        waitUntil { home.findViewById<TextView>(R.id.mPendingOrderCount).text.isNotEmpty() }
        // The count is three, matching the three ticket rows checked below.
        assertEquals("3", home.findViewById<TextView>(R.id.mPendingOrderCount).text.toString())
        assertNull(ShadowToast.getLatestToast()) // no error on the first answer
        assertTrue(texts(home).containsAll(listOf("Ravi Kumar", "9876543210")))
        val header = home.findViewById<android.support.design.widget.NavigationView>(R.id.nav_view).getHeaderView(0)
        assertEquals(listOf("Ravi Kumar", "9876543210"), listOf(R.id.mName, R.id.mPhone).map { header.findViewById<TextView>(it).text.toString() })
        // rows binds every adapter position, not only the rows on screen.
        assertEquals(listOf("Ticket id: TKT1001", "Ticket id: TKT1002", "Ticket id: TKT1003"),
            rows(homeList(home, "api/home"), R.id.mTicketId))
        assertEquals(listOf("Ticket id: TKT1004"), rows(homeList(home, "reassign_data"), R.id.mTicketNumber))

        // a reassign request made elsewhere shows after pulling to refresh
        OkHttpClient().newCall(Request.Builder().url("http://backend.example/reassign")
            .header("Authorization", "Bearer " + prefs.getString("token", null))
            .post(FormBody.Builder().add("id", "2").add("ticket_number", "TKT1002").add("reason", "On leave")
                .add("staff_id", "7").add("due_date", "").build()).build()).execute().close()
        // The reassign request was posted straight to the backend with the app's token.
        // SwipeRefreshLayout offers no public way to fire onRefresh, so its private mListener is
        // read by reflection and called, as a pull gesture would.
        val refresh = home.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The list grows from one row to two, and the new request comes second.
        waitUntil { rows(homeList(home, "reassign_data"), R.id.mTicketNumber).size == 2 }
        assertEquals("Ticket id: TKT1002", rows(homeList(home, "reassign_data"), R.id.mTicketNumber)[1])
    }
}
