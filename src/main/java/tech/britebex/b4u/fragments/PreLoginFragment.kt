/*
 * Entry screen with three buttons, each reporting a page code to the host with no Bundle: mLogin
 * sends 57, mTrack 58 and mCreateIssue 59.
 */
package tech.britebex.b4u.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import tech.britebex.b4u.R
import tech.britebex.b4u.listener.OnFragmentInteractionListener

class PreLoginFragment : Fragment() {
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_pre_login, container, false)
        // listener is read at click time, so clicks after onDetach find null and do nothing.
        view.findViewById<View>(R.id.mLogin).setOnClickListener { listener?.onFragmentInteracted(57, null) }
        view.findViewById<View>(R.id.mTrack).setOnClickListener { listener?.onFragmentInteracted(58, null) }
        view.findViewById<View>(R.id.mCreateIssue).setOnClickListener { listener?.onFragmentInteracted(59, null) }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host not implementing the interface leaves listener null, so the buttons become
        // no-ops.
        if (context is OnFragmentInteractionListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }
}
