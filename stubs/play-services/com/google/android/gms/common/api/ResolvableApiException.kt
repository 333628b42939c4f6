// Stand-in for Google Play services base (not served here): the failure of a location settings
// check, resolved by opening the system location settings.
package com.google.android.gms.common.api

import android.app.Activity
import android.content.Intent
import android.provider.Settings

class ResolvableApiException internal constructor(message: String) : Exception(message) {

    /** The result comes back to the activity's onActivityResult with requestCode. */
    fun startResolutionForResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode)
    }
}
