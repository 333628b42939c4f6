package tech.britebex.b4u.KToast

import android.app.Activity
import android.widget.Toast

object KToast {

    fun successToast(activity: Activity?, message: String?, gravity: Int, duration: Int) = show(activity, message, gravity, duration)

    fun errorToast(activity: Activity?, message: String?, gravity: Int, duration: Int) = show(activity, message, gravity, duration)

    fun warningToast(activity: Activity?, message: String?, gravity: Int, duration: Int) = show(activity, message, gravity, duration)

    // Callers may be on a network thread (getApiSocket's interceptor), so the toast is made on the UI thread
    private fun show(activity: Activity?, message: String?, gravity: Int, duration: Int) {
        activity?.runOnUiThread {
            val toast = Toast.makeText(activity, message ?: "", if (duration <= 2000) Toast.LENGTH_SHORT else Toast.LENGTH_LONG)
            toast.setGravity(gravity, 0, 0)
            toast.show()
        }
    }
}
