/*
 * Exercises the ticket details screen under Robolectric against a backend started for each test.
 * The tests cover dialing the client, extension and reassign requests through the bottom sheet,
 * closing a project ticket, and closing a service ticket through the unit form, the closing
 * details and the client's OTP. Each test opens the screen with open, which grants location,
 * enables GPS, signs in and taps the ticket's view-more button. The test then drives the fragment
 * in mActionContainer that page returns. Results are read from toasts, from whether the activity
 * finishes, and from the records the backend exposes through ticket, reassignRequests and otp.
 */
package tech.britebex.b4u

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import io.reactivex.plugins.RxJavaPlugins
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tech.britebex.b4u.dialog.BottomSheet
import tech.britebex.b4u.fragments.CloseEndFragment
import tech.britebex.b4u.fragments.CloseFragment
import tech.britebex.b4u.model.ServiceData

@RunWith(RobolectricTestRunner::class)
class TicketActionTest {
    /**
     * Each test instance starts its own backend, which stop() ends after the test.
     */
    private val server = startBackend()

    @After
    fun stop() = server.stop()

    /**
     * Searches depth first and returns the first TextView whose text matches exactly, whether or
     * not it is shown; otherwise it returns null.
     */
    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** The view showing [text] in [list], scrolling down to it as a user does. */
    private fun item(list: RecyclerView, text: String): View {
        // i is the next adapter position to scroll to.
        var i = 0
        var hit: View? = null
        // Each pass either finds the text and stores it in hit, or scrolls one position further
        // and yields false. If the row is at position 5 and not yet bound, the passes scroll to 0,
        // 1, 2 and so on until it binds, or waitUntil times out after 15 seconds.
        waitUntil { find(list, text)?.also { hit = it } != null || false.also { list.scrollToPosition(i++) } }
        return hit!!
    }

    /** Signs in, clicks "view more" on ticket [number] on the home screen and returns the details screen. */
    private fun open(number: String): AppCompatActivity {
        val app = RuntimeEnvironment.getApplication()
        // Location is granted and GPS is on so that home shows no permission or GPS dialog over
        // its list.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val home = signedInHome()
        val list = homeList(home, "api/home")
        var item = item(list, "Ticket id: $number")
        // Climbs from the matching TextView to the row's root, a direct child of the list, so the
        // mViewMore found belongs to this row and not another.
        while (item.parent != list) item = item.parent as View
        item.findViewById<View>(R.id.mViewMore).performClick()
        return next(home) as AppCompatActivity
    }

    /**
     * The !! fails the test when no fragment is in the action container.
     */
    private fun AppCompatActivity.page(): Fragment = supportFragmentManager.findFragmentById(R.id.mActionContainer)!!

    private fun sheet(host: Fragment): BottomSheet {
        // The sheet is added to the host's child fragment manager under the tag "bottom", which
        // may only happen after looper work.
        waitUntil { host.childFragmentManager.findFragmentByTag("bottom") != null }
        return host.childFragmentManager.findFragmentByTag("bottom") as BottomSheet
    }

    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * Null when no toast has been shown yet.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    @Test
    fun detailsShowTheTicketAndCallDialsTheClient() {
        val action = open("TKT1001")
        val shown = texts(action)
        // The due date is read from the backend, so the test holds for whatever date the ticket
        // has.
        listOf("Ticket No. TKT1001", "Kochi", server.ticket("TKT1001")["due_date"], "9847012345", "Suresh Menon",
            "AC not cooling, needs service").forEach { assertTrue(it, shown.contains(it)) }
        action.findViewById<View>(R.id.mCall).performClick()
        val dial = shadowOf(action).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:9847012345"), dial.data)
    }

    @Test
    fun extendSendsTheReasonOnlyWhenGiven() {
        val action = open("TKT1001")
        action.findViewById<View>(R.id.mExtendCall).performClick()
        val content = sheet(action.page()).dialog!!.window!!.decorView
        // An unchanged toast count after an empty submit shows that no request was answered.
        val toasts = ShadowToast.shownToastCount()
        content.click(R.id.mSubmit)
        waitUntil { true }
        assertEquals(toasts, ShadowToast.shownToastCount())
        assertNull(server.ticket("TKT1001")["extension_reason"])
        content.type(R.id.mDescriptionService, "Spare part delayed")
        content.click(R.id.mSubmit)
        // The screen finishes once the extension is accepted.
        waitUntil { action.isFinishing }
        assertEquals("Extension request sent", toast())
        assertEquals("Spare part delayed", server.ticket("TKT1001")["extension_reason"])
    }

    @Test
    fun reassignRequestShowsInTheReassignTabAndASecondIsRefused() {
        // Each call signs in again and opens a new details screen for the same ticket.
        fun ask(): AppCompatActivity = open("TKT1002").also { action ->
            action.findViewById<View>(R.id.mReassign).performClick()
            val content = sheet(action.page()).dialog!!.window!!.decorView
            content.type(R.id.mDescriptionService, "Out of station")
            content.click(R.id.mSubmit)
        }
        val action = ask()
        waitUntil { action.isFinishing }
        assertEquals("Reassign request sent", toast())
        assertTrue(server.reassignRequests().any { it["ticket_number"] == "TKT1002" && it["reason"] == "Out of station" })
        // A newly signed-in home lists the request in its reassign tab.
        assertTrue(rows(homeList(signedInHome(), "reassign_data"), R.id.mTicketNumber).contains("Ticket id: TKT1002"))
        val toasts = ShadowToast.shownToastCount()
        val again = ask()
        waitUntil { ShadowToast.shownToastCount() > toasts }
        // After the first new toast, one more looper pass checks that no second toast follows.
        waitUntil { true }
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals("A reassign request for this ticket is already pending", toast())
        // A refused request leaves the screen open.
        assertFalse(again.isFinishing)
    }

    @Test
    fun projectClosesAfterConfirming() {
        val action = open("TKT1003")
        // For this ticket, Close shows a confirmation AlertDialog, whose positive button is
        // pressed next.
        action.findViewById<View>(R.id.mCloseTicket).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
        waitUntil { action.isFinishing }
        assertEquals("Ticket closed", toast())
        assertEquals("Closed", server.ticket("TKT1003")["status"])
        // The closed ticket no longer appears on the home list.
        assertEquals(listOf("Ticket id: TKT1001", "Ticket id: TKT1002"), rows(homeList(signedInHome(), "api/home"), R.id.mTicketId))
    }

    @Test
    fun leavingTheOtpRequestAndComingBackKeepsTheFormAsShown() {
        val crashes = mutableListOf<Throwable>() // errors no subscriber takes: on a device, a crash
        // Collects errors that RxJava would otherwise raise to the thread, so the test can assert
        // there were none.
        RxJavaPlugins.setErrorHandler { crashes.add(it) }
        try {
            val action = open("TKT1001")
            action.findViewById<View>(R.id.mCloseTicket).performClick()
            waitUntil { action.page() is CloseFragment }
            // The page fragment is looked up on each call because the page is replaced as the flow
            // moves on.
            fun units() = action.page().view!!.findViewById<LinearLayout>(R.id.mContainer)
            units().getChildAt(0).apply { type(R.id.mModelNoService, "AC-100"); type(R.id.mSlNoInService, "S1"); type(R.id.mSlNoOutService, "S2") }
            action.page().view!!.click(R.id.mSubmit)
            waitUntil { action.page() is CloseEndFragment }
            action.page().view!!.click(R.id.mSubmit)
            // Back is pressed before the OTP request has been answered.
            action.onBackPressed() // before the OTP answer
            // Waits until the backend has issued the OTP, then sleeps so the answer reaches the
            // app after the page is gone, then idles to deliver it.
            waitUntil { server.otp("TKT1001") != null }
            Thread.sleep(300)
            waitUntil { true }
            assertEquals(emptyList<Throwable>(), crashes)
            assertTrue(action.page() is CloseFragment)
            // The form comes back with its one unit and isn't duplicated.
            assertEquals(1, units().childCount)
            action.page().view!!.click(R.id.mSubmit)
            waitUntil { action.page() is CloseEndFragment }
            // The closing page receives the form as ServiceData under "data".
            val sent = action.page().arguments!!.getSerializable("data") as ServiceData
            assertEquals(1, sent.serviceModelList.size)
        } finally {
            // Reset in finally so the handler doesn't carry over to other tests.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun serviceClosesWithUnitsAndTheClientsOtp() {
        val action = open("TKT1001")
        action.findViewById<View>(R.id.mCloseTicket).performClick()
        waitUntil { action.page() is CloseFragment }
        val form = action.page().view!!
        val units = form.findViewById<LinearLayout>(R.id.mContainer)
        units.getChildAt(0).apply { type(R.id.mModelNoService, "AC-100"); type(R.id.mSlNoInService, "S1"); type(R.id.mSlNoOutService, "S2") }
        form.click(R.id.floatingActionButton)
        // Each tap adds a unit, so one plus two gives three.
        form.click(R.id.floatingActionButton)
        assertEquals(3, units.childCount)
        units.getChildAt(2).click(R.id.mRemoveService)
        assertEquals(2, units.childCount)
        // The second unit is still empty, so submitting is refused with a toast and the form
        // stays.
        form.click(R.id.mSubmit)
        waitUntil { true }
        assertEquals("Please fill out fields to continue", toast())
        assertTrue(action.page() is CloseFragment)
        units.getChildAt(1).apply {
            type(R.id.mModelNoService, "AC-200"); type(R.id.mSlNoInService, "S3"); type(R.id.mSlNoOutService, "S4")
            // The stored services are later expected to contain "Out of warranty".
            findViewById<Spinner>(R.id.mModeSelectorService).setSelection(1)
        }
        form.click(R.id.mSubmit)
        waitUntil { action.page() is CloseEndFragment }
        val end = action.page()
        // Tapping mDate opens a DatePickerDialog; its positive button accepts the preset date,
        // which is read from mDate afterwards.
        end.view!!.apply { type(R.id.mAmountEdittext, "1200"); type(R.id.mNoteEditText, "Gas refilled"); click(R.id.mDate) }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(BUTTON_POSITIVE).performClick()
        waitUntil { true }
        val date = end.view!!.findViewById<TextView>(R.id.mDate).text.toString()
        end.view!!.click(R.id.mSubmit)
        val otp = sheet(end).dialog!!.window!!.decorView
        // The code that the backend issued for this ticket.
        val code = server.otp("TKT1001")!!
        // Typing goes into a hidden EditText; the four boxes mirror its digits.
        val hidden = otp.findViewById<EditText>(R.id.mHiddenText)
        val boxes = listOf(R.id.p, R.id.p2, R.id.p3, R.id.p4).map { otp.findViewById<TextView>(it) }
        // Two digits are too few, so verifying only shows a toast.
        hidden.append("12")
        otp.click(R.id.mVerify)
        assertEquals("Please enter otp", toast())
        hidden.setText("")
        // Each digit goes up by one, wrapping 9 to 0, so a code such as 1290 becomes 2301: a wrong
        // code of the same length that differs in every digit.
        code.map { ('0' + (it - '0' + 1) % 10) }.forEach { hidden.append("$it") }
        otp.click(R.id.mVerify)
        waitUntil { toast() == "Invalid OTP" }
        // A wrong code clears the input and every box, and the ticket stays open.
        assertEquals("", hidden.text.toString())
        assertTrue(boxes.all { it.text.isEmpty() })
        assertEquals("Open", server.ticket("TKT1001")["status"])
        code.forEach { hidden.append("$it") }
        // The boxes show the real code, which assumes it has four digits.
        assertEquals(code, boxes.joinToString("") { it.text })
        otp.click(R.id.mVerify)
        waitUntil { action.isFinishing }
        val t = server.ticket("TKT1001")
        assertEquals("Closed", t["status"])
        assertTrue(t["services"]!!.contains("AC-100") && t["services"]!!.contains("AC-200") && t["services"]!!.contains("Out of warranty"))
        // The stored invoice date must equal the text the date picker put in mDate.
        assertEquals(listOf("1200", "Gas refilled", date), listOf(t["billed_amount"], t["note"], t["purchase_invoice_date"]))
    }
}
