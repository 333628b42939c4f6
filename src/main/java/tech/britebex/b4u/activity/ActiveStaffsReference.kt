/*
 * Returns, on each call, the Firebase Realtime Database reference at the "activeStaffs" path,
 * exposed as a function object.
 */
package tech.britebex.b4u.activity

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

internal object ActiveStaffsReference : () -> DatabaseReference {

    override fun invoke(): DatabaseReference {
        return FirebaseDatabase.getInstance().getReference("activeStaffs")
    }
}
