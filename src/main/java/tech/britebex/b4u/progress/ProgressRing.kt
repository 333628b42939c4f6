/*
 * Untitled dialog fragment holding only an indeterminate spinner, built in code without a layout.
 */
package tech.britebex.b4u.progress

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

class ProgressRing : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back and outside taps cannot dismiss it, so code must close it once work ends.
        isCancelable = false
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return ProgressBar(context).apply { isIndeterminate = true }
    }
}
