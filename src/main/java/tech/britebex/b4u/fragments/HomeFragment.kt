/*
 * Shows a vertical list in mDataRecyclerView in one of two modes chosen from the arguments Bundle:
 * reassign requests through ReAssignAdapter, or issues through TicketAdapter. The chosen mode is
 * recorded in fragment and later steers the casts in refreshData. newInstance must supply the
 * Bundle, and onAttach must store the host listener before onCreateView builds a TicketAdapter.
 * refreshData needs the adapter created in onCreateView.
 */
package tech.britebex.b4u.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import tech.britebex.b4u.R
import tech.britebex.b4u.adapter.ReAssignAdapter
import tech.britebex.b4u.adapter.TicketAdapter
import tech.britebex.b4u.listener.OnFragmentInteractionListener
import tech.britebex.b4u.network.models.Issue
import tech.britebex.b4u.network.models.ReassignRequest

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class HomeFragment : Fragment() {
    private lateinit var viewOfLayout: View

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Holds the mode key, either "reassign_data" or "api/home", set in onCreateView and empty
     * until then.
     */
    var fragment: String = ""

    private var listener: OnFragmentInteractionListener? = null
    /**
     * Typed as Any because it holds either adapter, so callers cast it according to fragment.
     */
    private var adapter: Any? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        viewOfLayout = inflater.inflate(R.layout.fragment_home, container, false)
        viewOfLayout.findViewById<RecyclerView>(R.id.mDataRecyclerView).layoutManager = LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false)
        // A non-null "reassign_data" entry wins. Otherwise the list is read from the "api/home"
        // key, which must hold an ArrayList<Issue>.
        val data =
                if (arguments?.getSerializable("reassign_data") != null) {
                    fragment = "reassign_data"
                    arguments?.getSerializable("reassign_data") as ArrayList<ReassignRequest>
                } else {
                    fragment = "api/home"
                    arguments?.getSerializable("api/home") as ArrayList<Issue>
                }
        //initialise the adapter
        if (fragment == "reassign_data") {
            adapter = ReAssignAdapter(activity!!, data as ArrayList<ReassignRequest>)
            viewOfLayout.findViewById<RecyclerView>(R.id.mDataRecyclerView).adapter = adapter as ReAssignAdapter
        } else {
            // The ticket adapter receives the host listener, so this relies on onAttach having
            // already run.
            adapter = TicketAdapter(listener!!, data as ArrayList<Issue>)
            viewOfLayout.findViewById<RecyclerView>(R.id.mDataRecyclerView).adapter = adapter as TicketAdapter
        }
        return viewOfLayout
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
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

    /**
     * data must match the current mode: an ArrayList<ReassignRequest> in reassign mode, otherwise
     * an ArrayList<Issue>. Calling this before onCreateView leaves adapter null, and the cast
     * throws.
     */
    fun refreshData(data: Any) {
        if (fragment == "reassign_data") {
            (adapter as ReAssignAdapter).replaceData(data as ArrayList<ReassignRequest>)
        } else {
            (adapter as TicketAdapter).replaceData(data as ArrayList<Issue>)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle) =
                HomeFragment().apply { arguments = bundle }
    }
}
