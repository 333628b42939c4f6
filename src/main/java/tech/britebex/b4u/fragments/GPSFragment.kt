/*
 * Inflates the fragment_g layout and forwards a Uri to its host through the nested listener
 * interface. The host is captured in onAttach and cleared in onDetach.
 */
package tech.britebex.b4u.fragments

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import tech.britebex.b4u.R

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class GPSFragment : Fragment() {

    private var listener: OnFragmentInteractionListener? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_g, container, false)
    }

    /**
     * Does nothing while the fragment is detached, because listener is null then.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Checks against the nested interface declared below, not the shared listener package one.
        // A host that lacks it fails at attach time.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
}
