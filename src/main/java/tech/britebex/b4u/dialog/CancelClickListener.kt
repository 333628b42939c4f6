/*
 * Closes the given dialog when any view it is set on is clicked.
 */
package tech.britebex.b4u.dialog

import android.app.Dialog
import android.view.View

internal class CancelClickListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
