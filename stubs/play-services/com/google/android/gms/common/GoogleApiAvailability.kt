// Stand-in for Google Play services base (not served here): the stand-in services are always
// present, so availability is SUCCESS; the error calls only matter for other codes.
package com.google.android.gms.common

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface

class ConnectionResult {
    companion object {
        const val SUCCESS = 0
        const val SERVICE_MISSING = 1
        const val SERVICE_VERSION_UPDATE_REQUIRED = 2
        const val SERVICE_DISABLED = 3
    }
}

class GoogleApiAvailability private constructor() {

    /**
     * Always SUCCESS here; the real call reports missing, outdated or disabled Play services.
     */
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS

    fun isUserResolvableError(errorCode: Int): Boolean = errorCode == ConnectionResult.SERVICE_MISSING ||
            errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || errorCode == ConnectionResult.SERVICE_DISABLED

    fun getErrorString(errorCode: Int): String = when (errorCode) {
        ConnectionResult.SUCCESS -> "SUCCESS"
        ConnectionResult.SERVICE_MISSING -> "SERVICE_MISSING"
        ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED -> "SERVICE_VERSION_UPDATE_REQUIRED"
        ConnectionResult.SERVICE_DISABLED -> "SERVICE_DISABLED"
        else -> "UNKNOWN_ERROR_CODE($errorCode)"
    }

    /** requestCode is unused: the dialog has no button that starts an activity. */
    fun getErrorDialog(activity: Activity, errorCode: Int, requestCode: Int,
                       cancelListener: DialogInterface.OnCancelListener?): Dialog =
        AlertDialog.Builder(activity)
            .setTitle("Google Play services")
            .setMessage("This app needs Google Play services (${getErrorString(errorCode)}).")
            .setOnCancelListener(cancelListener)
            .create()

    /**
     * Shows a dialog and returns true for any code; the real call returns false for codes that are
     * not user-resolvable.
     */
    fun showErrorDialogFragment(activity: Activity, errorCode: Int, requestCode: Int): Boolean {
        getErrorDialog(activity, errorCode, requestCode, null).show()
        return true
    }

    companion object {
        private val instance = GoogleApiAvailability()

        @JvmStatic
        fun getInstance(): GoogleApiAvailability = instance
    }
}
