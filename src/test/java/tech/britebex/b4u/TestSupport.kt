package tech.britebex.b4u

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.britebex.b4u.fragments.HomeFragment
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import java.util.logging.Logger

// Helpers of the tests and of the start launcher

/** Starts the backend stand-in and points the app's host name at it through the JVM's HTTP proxy setting. */
fun startBackend(): BackendServer = BackendServer.start(0).also { useBackend("127.0.0.1:" + it.port()) }

// OkHttp's logging interceptor writes each request and answer line to java.util.logging off Android
val okHttpLog: Logger = Logger.getLogger("okhttp3.OkHttpClient")

fun useBackend(hostAndPort: String) {
    okHttpLog.level = Level.WARNING
    System.setProperty("http.proxyHost", hostAndPort.substringBefore(':'))
    System.setProperty("http.proxyPort", hostAndPort.substringAfter(':'))
}

/** Runs the main looper until [done] holds; answers of the backend arrive from other threads. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** Lets the splash screen's delay pass. */
fun passSplash() = shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)

/** The texts of the shown TextViews (buttons included) under [view]. */
fun texts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
    else -> emptyList()
}

fun texts(activity: Activity) = texts(activity.window.decorView)

@Suppress("UNCHECKED_CAST")
fun start(intent: Intent): Activity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

/** StartActivity, started as the launcher starts it. */
fun launch(): Activity {
    val app = RuntimeEnvironment.getApplication()
    return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
}

/** StartActivity past its splash: the pre-login screen, or the sign-in with stored credentials under way. */
fun preLogin(): Activity = launch().also { passSplash() }

/** Fills the login screen and taps Login. */
fun login(screen: Activity, username: String, password: String) {
    screen.findViewById<EditText>(R.id.mUsername).setText(username)
    screen.findViewById<EditText>(R.id.mPassword).setText(password)
    screen.findViewById<View>(R.id.mLogin).performClick()
}

/** Starts the activity that [from] asked for. */
fun next(from: Activity): Activity = start(shadowOf(from).nextStartedActivity)

/** Signs in with stored credentials as the app does at start and returns the home screen with its lists. */
fun signedInHome(username: String = "ravi", password: String = "ravi123"): Activity {
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("username", username).putString("password", password).commit()
    val start = preLogin()
    waitUntil { shadowOf(start).peekNextStartedActivity() != null }
    return next(start).also { home ->
        waitUntil { (home as FragmentActivity).supportFragmentManager.fragments.any { it is HomeFragment } }
    }
}

/** The home screen's list of tickets ("api/home") or of reassign requests ("reassign_data"). */
fun homeList(home: Activity, page: String) = (home as FragmentActivity).supportFragmentManager.fragments
    .filterIsInstance<HomeFragment>().first { it.fragment == page }.view as RecyclerView

/** The texts of view [id] in every row of [list], each row bound by the list's adapter. */
@Suppress("UNCHECKED_CAST")
fun rows(list: RecyclerView, id: Int): List<String> {
    val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    return (0 until adapter.itemCount).map {
        val holder = adapter.createViewHolder(list, 0)
        adapter.bindViewHolder(holder, it)
        holder.itemView.findViewById<TextView>(id).text.toString()
    }
}
