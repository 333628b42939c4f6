package tech.britebex.b4u

import android.app.Activity
import android.view.View
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Starts the app as the launcher does, under Robolectric (its host here), and prints the texts the
 * screen shows; the README's start command runs it, the test run does not. -Dbackend=host:port
 * points the app at the backend stand-in, -Dsignin=username:password signs in on the login screen.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {

    @Test
    fun start() {
        System.getProperty("backend")?.let { useBackend(it) }
        val start = preLogin()
        show(start)
        val signIn = System.getProperty("signin") ?: return
        start.findViewById<View>(R.id.mLogin).performClick()
        waitUntil { start.findViewById<View>(R.id.mUsername) != null }
        show(start)
        login(start, signIn.substringBefore(':'), signIn.substringAfter(':'))
        waitUntil { shadowOf(start).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null }
        if (shadowOf(start).peekNextStartedActivity() == null) {
            println("Toast: " + ShadowToast.getTextOfLatestToast())
            return show(start)
        }
        val home = next(start)
        waitUntil { home.findViewById<TextView>(R.id.mPendingOrderCount).text.isNotEmpty() }
        show(home)
    }

    private fun show(activity: Activity) {
        println("== " + activity.javaClass.simpleName + " ==")
        texts(activity).forEach { println(it) }
    }
}
