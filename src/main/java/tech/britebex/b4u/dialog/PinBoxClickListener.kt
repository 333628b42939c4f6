/*
 * On a click, toggles the soft keyboard, which can hide it if it is already up, and focuses
 * mHiddenText so typing lands there.
 */
package tech.britebex.b4u.dialog

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import tech.britebex.b4u.R

internal class PinBoxClickListener(private val imm: InputMethodManager, private val bottomSheetView: View) : View.OnClickListener {

    override fun onClick(view: View) {
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        bottomSheetView.findViewById<EditText>(R.id.mHiddenText).requestFocus()
    }
}
