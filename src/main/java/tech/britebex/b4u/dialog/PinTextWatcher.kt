/*
 * A TextWatcher that writes a field's text into an array of pin boxes; the array needs at least
 * four entries, and only onTextChanged does anything.
 */
package tech.britebex.b4u.dialog

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

class PinTextWatcher internal constructor(private val pins: Array<TextView>) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    // Mirrors the hidden input into the pin boxes, clearing the unfilled ones
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // For "42", boxes 2 and 3 are cleared and box 1 gets "2", while box 0 keeps its digit from
        // before.
        for (i in s!!.length..3) pins[i].text = ""
        if (s.length <= 4) {
            if (s.toString() == "") {
                pins[0].text = ""
            } else {
                pins[s.length - 1].text = s[s.length - 1].toString()
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {

    }
}
