/*
 * Inflates the issue-creation layout and does nothing more with it. newInstance packs two strings
 * into the arguments bundle, and onCreate copies them back into fields. onAttach requires the host
 * to implement OnFragmentInteractionListener and keeps that reference until onDetach clears it.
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

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"


class CreateIssueFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private lateinit var viewOfLayout: View
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the fragment is created without newInstance, arguments is null and both params stay
        // null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        viewOfLayout = inflater.inflate(R.layout.fragment_create_issue, container, false)

       return viewOfLayout
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            CreateIssueFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            // Attaching to a host that lacks the interface fails immediately instead of failing
            // later when the listener is used.
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference keeps the fragment from holding its former host after detach.
        listener = null
    }

}
