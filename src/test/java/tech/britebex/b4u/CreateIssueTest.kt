/*
 * Robolectric tests of the issue form, entered from the pre-login screen. Helpers fill fields and
 * spinners, press Next and read the snackbar it shows, and count reached steps by colour and bold
 * text; details and addressPage step past the first and second pages. The tests check validation
 * messages, the district and city spinners, the stored ticket, and how a server refusal is shown.
 */
package tech.britebex.b4u

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tech.britebex.b4u.R.id.*
import tech.britebex.b4u.progress.ProgressRing
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CreateIssueTest {
    /**
     * JUnit makes a new instance for each test, so each test starts its own server, and stop shuts
     * it after the test.
     */
    private val server = startBackend()

    @After
    fun stop() = server.stop()

    /** Types texts into fields and picks positions in spinners. */
    private fun Activity.set(vararg fields: Pair<Int, Any>) = fields.forEach { (id, v) ->
        if (v is Int) findViewById<Spinner>(id).setSelection(v) else findViewById<TextView>(id).text = "$v"
        waitUntil { true }
    }

    private fun Activity.items(id: Int) = findViewById<Spinner>(id).adapter.let { s -> (0 until s.count).map { "${s.getItem(it)}" } }

    /** Clicks mNext and returns the snackbar it shows, if any. */
    private fun Activity.proceed(): String? {
        findViewById<View>(mNext).performClick()
        waitUntil { true }
        // Null means the click showed no snackbar; the idle that follows keeps one from lingering
        // into the next proceed.
        return findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text?.toString()
            .also { shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS) } // lets it go
    }

    /** Steps of the indicator shown as reached. */
    private fun Activity.steps() = listOf(mLine2 to mStatusText2, mLine3 to mStatusText3, mLine4 to mStatusText4).count { (line, text) ->
        (findViewById<View>(line).background as ColorDrawable).color == ContextCompat.getColor(this, R.color.colorActivated)
                && findViewById<TextView>(text).let { it.typeface?.style == Typeface.BOLD && it.currentTextColor == Color.BLACK }
    }

    /** The issue screen opened from the pre-login screen, past its first page. */
    private fun details(): Activity {
        val start = preLogin()
        start.findViewById<View>(mCreateIssue).performClick()
        val a = next(start)
        // The spinner gets its adapter only when IssueFragment's zipped load has delivered, so
        // this waits for both lists.
        waitUntil { a.findViewById<Spinner>(mIssueTypeSelector).adapter != null }
        // Position 2 is the type the first test expects the server to store as issue_type "3".
        a.set(mIssueTypeSelector to 2, mIssueDescription to "Water leaking")
        assertEquals(null, a.proceed())
        assertEquals(1, a.steps())
        return a
    }

    /** The address page, past the contact details: a name and [contact]. */
    private fun addressPage(vararg contact: Pair<Int, Any>) = details().apply {
        set(mNameEditText to "Meera Pillai", *contact)
        assertEquals(null, proceed())
        assertEquals(2, steps())
    }

    /** Thrissur district, Chalakudy city. */
    private fun Activity.fillAddress() =
        set(mDistrictSelector to 2, mCitySelector to 2, mAddress to "Pillai House", mLandmark to "Near Temple", mStreet to "Church Road")

    @Test
    fun anIssueRaisedStepByStepIsStoredAsANewTicket() {
        // A second number and an email are given here, so the stored ticket must also carry
        // phone_2 and email.
        val a = addressPage(mContactNumber to "9447012345", mEmail to "meera@example.com", mContactNumber2 to "9447054321")
        a.fillAddress()
        assertEquals(null, a.proceed())
        assertEquals(3, a.steps())
        assertTrue(texts(a).containsAll(listOf("Description: Water leaking", "Meera Pillai", "9447012345", "Pillai House", "Near Temple")))
        a.findViewById<View>(mCreate).performClick()
        waitUntil { a.isFinishing }
        // The ticket number is the last space-separated word of the success toast, e.g. a toast
        // ending " 42" gives "42".
        val number = ShadowToast.getTextOfLatestToast().substringAfterLast(' ')
        // The server's record uses its own keys: the description is expected under details and the
        // name under client_name.
        val expected = mapOf("issue_type" to "3", "details" to "Water leaking", "client_name" to "Meera Pillai",
                "contact_no" to "9447012345", "phone_2" to "9447054321", "email" to "meera@example.com", "district" to "Thrissur",
                "city" to "Chalakudy", "address" to "Pillai House", "landmark" to "Near Temple", "street" to "Church Road")
        assertEquals(expected, server.ticket(number).filterKeys(expected::containsKey))
    }

    @Test
    fun contactDetailsAreCheckedBeforeMovingOn() {
        val a = details()
        val fill = "Please fill out the fields"
        val mobile = "Please enter valid mobile number"
        // A number with no name gets the generic fill message, as does a name with no number next.
        a.set(mContactNumber to "9447012345")
        assertEquals(fill, a.proceed())
        a.set(mNameEditText to "Meera Pillai", mContactNumber to "")
        assertEquals(fill, a.proceed())
        // Nine digits trip the mobile check.
        a.set(mContactNumber to "944701234")
        assertEquals(mobile, a.proceed())
        a.set(mContactNumber to "9447012345", mEmail to "meera@")
        assertEquals("please enter valid email address", a.proceed())
        // Clearing the email is accepted, so it is optional, yet a five-digit second number is
        // still refused.
        a.set(mEmail to "", mContactNumber2 to "94470")
        assertEquals(mobile, a.proceed())
        assertEquals(1, a.steps())
    }

    @Test
    fun theAddressNeedsADistrictOneOfItsCitiesAndEveryField() {
        val a = addressPage(mContactNumber to "9447012345")
        val city = a.findViewById<View>(mCitySelector)
        // The city spinner stays hidden until a district is chosen.
        assertFalse(city.isShown)
        val fill = "Please fill up the fields"
        val choose = "Please Select District and city"
        a.set(mAddress to "Pillai House", mLandmark to "Near Temple")
        // With street still empty, the empty-field check wins.
        assertEquals(fill, a.proceed())
        a.set(mStreet to "Church Road")
        // All text filled but no district picked gives the selection message.
        assertEquals(choose, a.proceed())
        assertEquals(listOf("Select District", "Ernakulam", "Thrissur", "Kozhikode", "Idukki"), a.items(mDistrictSelector))
        a.set(mDistrictSelector to 4) // no cities on record
        assertEquals(listOf("Select city"), a.items(mCitySelector))
        assertEquals(choose, a.proceed())
        a.set(mDistrictSelector to 3)
        assertTrue(city.isShown)
        assertEquals(listOf("Select city", "Kozhikode", "Vadakara"), a.items(mCitySelector))
        // A district alone is not enough while the city is still the placeholder.
        assertEquals(choose, a.proceed())
        a.set(mDistrictSelector to 1)
        assertEquals(listOf("Select city", "Kochi", "Aluva", "Angamaly"), a.items(mCitySelector))
        // Aluva, position 2 under Ernakulam, is picked but landmark is cleared: the empty-field
        // message comes back, so text fields are checked before the selections.
        a.set(mCitySelector to 2, mLandmark to "")
        assertEquals(fill, a.proceed())
        // Returning the district to the placeholder hides the city spinner again.
        a.set(mDistrictSelector to 0, mLandmark to "Near Temple")
        assertFalse(city.isShown)
        assertEquals(choose, a.proceed())
        assertEquals(2, a.steps())
    }

    @Test
    fun aCreateTheServerRefusesShowsItsMessageAndKeepsTheSummary() {
        val a = addressPage(mContactNumber to "+919447012") // ten characters of a phone keypad, not ten digits
        a.fillAddress()
        a.proceed()
        a.findViewById<View>(mCreate).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // The server's message reaches the user unchanged, as a toast.
        assertEquals("Phone number must have 10 digits", ShadowToast.getTextOfLatestToast())
        val summary = (a as FragmentActivity).supportFragmentManager.findFragmentById(mIssueContainer)!!
        // The form stays open and no ProgressRing is left among the summary fragment's children.
        assertTrue(!a.isFinishing && summary.childFragmentManager.fragments.none { it is ProgressRing })
    }
}
