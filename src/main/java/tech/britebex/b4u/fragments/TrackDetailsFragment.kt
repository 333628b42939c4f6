/*
 * Shows one Issue's ticket number, status, type, details, dates and location as labelled lines;
 * the Issue comes from the arguments that newInstance sets.
 */
package tech.britebex.b4u.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tech.britebex.b4u.R
import tech.britebex.b4u.network.models.Issue

class TrackDetailsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_track_details, container, false)
        // Arguments must hold a Serializable Issue under the key "api/home"; missing arguments
        // throw at !! and another type fails the cast.
        val issue = arguments!!.getSerializable("api/home") as Issue
        view.findViewById<TextView>(R.id.mTrackTicketNumber).text = "Ticket number: ${issue.ticketNumber}"
        view.findViewById<TextView>(R.id.mStatus).text = "Status: ${issue.status}"
        view.findViewById<TextView>(R.id.mIssueType).text = "Issue type: ${issue.issueTypeName}"
        view.findViewById<TextView>(R.id.mDetails).text = "Details: ${issue.details}"
        view.findViewById<TextView>(R.id.mCreatedAt).text = "Created at: ${issue.createdAt}"
        view.findViewById<TextView>(R.id.mDueDate).text = "Due date: ${issue.dueDate}"
        // listOfNotNull skips absent parts: city "Kochi" with no street gives "Location: Kochi",
        // and both null give "Location: ".
        view.findViewById<TextView>(R.id.mLocation).text = "Location: " + listOfNotNull(issue.city, issue.street).joinToString(", ")
        return view
    }

    /**
     * Arguments set here are kept by the fragment system across re-creation, unlike constructor
     * parameters.
     */
    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle) = TrackDetailsFragment().apply { arguments = bundle }
    }
}
