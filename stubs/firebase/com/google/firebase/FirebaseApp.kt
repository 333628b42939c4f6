// Stand-in for Firebase core (not served here): FirebaseApp.initializeApp only records the app once.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {

    companion object {
        private var app: FirebaseApp? = null

        /** Like the real call, returns the already initialized default app on later calls. */
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp =
            app ?: FirebaseApp(context.applicationContext).also { app = it }
    }
}
