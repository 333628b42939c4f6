package tech.britebex.b4u

import android.app.Activity
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import tech.britebex.b4u.progress.ProgressRing

@RunWith(RobolectricTestRunner::class)
class TrackTest {
    private val server = startBackend()

    @After
    fun stop() = server.stop()

    private fun track(): Activity {
        val start = preLogin()
        start.findViewById<View>(R.id.mTrack).performClick()
        return next(start)
    }

    private fun search(a: Activity, number: String) {
        a.findViewById<EditText>(R.id.mTicketNumber).setText(number)
        a.findViewById<View>(R.id.mSearch).performClick()
    }

    @Test
    fun aTicketFoundByNumberOpensItsDetailsAndANewSearchShowsTheListAgain() {
        val a = track()
        val list = a.findViewById<RecyclerView>(R.id.mTrackRecyclerView)
        val details = a.findViewById<View>(R.id.mTrackContainer)
        for ((number, lines) in listOf(
                "TKT1001" to listOf("Status: Open", "Issue type: Service", "Location: Kochi, MG Road"),
                "TKT1005" to listOf("Status: Closed", "Details: Water purifier service"))) {
            val old = list.adapter
            search(a, number)
            waitUntil { list.adapter !== old }
            assertTrue(list.isShown && !details.isShown)
            assertEquals(1, list.adapter!!.itemCount)
            list.measure(0, 0)
            list.layout(0, 0, 1000, 2000)
            val item = list.findViewHolderForAdapterPosition(0)!!.itemView
            assertEquals("Ticket id: $number", texts(item)[0])
            item.findViewById<View>(R.id.mButtonDetails).performClick()
            waitUntil { details.isShown }
            assertTrue(!list.isShown && texts(details).containsAll(lines + "Ticket number: $number"))
        }
    }

    @Test
    fun anEmptyFieldAsksForANumberAndAnUnknownOneIsAnInvalidKey() {
        val a = track()
        search(a, "")
        waitUntil { true }
        assertTrue(texts(a).contains("Please enter ticket number and press search"))
        assertTrue((a as FragmentActivity).supportFragmentManager.fragments.none { it is ProgressRing })
        search(a, "TKT9999")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Invalid search key", ShadowToast.getTextOfLatestToast())
        assertEquals(null, a.findViewById<RecyclerView>(R.id.mTrackRecyclerView).adapter)
    }
}
