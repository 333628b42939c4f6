/*
 * Shows the splash layout and, 1.5 seconds after its view is created, asks the host for page code
 * 2; destroying the view first cancels that request.
 */
package tech.britebex.b4u.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import tech.britebex.b4u.R
import tech.britebex.b4u.listener.OnFragmentInteractionListener

class SplashFragment : Fragment() {
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Bound to the main looper, so the runnable runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reads listener when it runs, so a detached fragment sends nothing to its former host.
     */
    private val next = Runnable { listener?.onFragmentInteracted(2, null) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        handler.postDelayed(next, 1500)
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacks(next)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }
}
