/*
 * Dialog fragment for the network prompt, inflated from dialog_popup_network. Its host activity
 * must implement CommunicationListener, which is held from onAttach until onDetach. The enable
 * button sends "network" to that listener, and cancel dismisses the dialog and finishes the host.
 */
package tech.britebex.b4u.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import tech.britebex.b4u.R
import tech.britebex.b4u.listener.CommunicationListener

class NetworkDialog : DialogFragment() {
    internal var mListener: CommunicationListener? = null

    override fun setupDialog(dialog: Dialog?, style: Int) {
        this.dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_popup_network, container, false)

        view.findViewById<TextView>(R.id.mEnable).setOnClickListener {
            mListener!!.onButtonClicked("network")
        }

        view.findViewById<TextView>(R.id.mCancel).setOnClickListener {
            dismiss()
            // Finishing the host after dismissing leaves the screen entirely when the user
            // declines.
            activity!!.finish()
        }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Any other host type fails here, so a missing listener surfaces on attach rather than on
        // the first click.
        if (context is CommunicationListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement CommunicationListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }
}
