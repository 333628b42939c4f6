/*
 * Binds ReassignRequest items to rows that show the ticket number, staff name, issue status and
 * two coloured status labels. The list passed to the constructor is the adapter's backing store.
 * replaceData clears and refills that same list in place, so the caller's list changes too. Each
 * holder looks up its row views once, and onBindViewHolder only sets text and colour on them.
 */
package tech.britebex.b4u.adapter

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

import kotlinx.android.synthetic.main.item_resassign_request.view.*

import tech.britebex.b4u.R
import tech.britebex.b4u.listener.OnFragmentInteractionListener
import tech.britebex.b4u.network.models.ReassignRequest

/**
 * Reassign adapter
 */
class ReAssignAdapter(private val activity: Activity, private val reassignRequests: ArrayList<ReassignRequest>) : RecyclerView.Adapter<ReAssignAdapter.MyViewHolder>() {


    private var mListener: OnFragmentInteractionListener? = null

    private var tempCounter = 1
    /**
     * Uses the device's default locale to read strings such as "yyyy-MM-dd hh:mm:ss".
     */
    private val mDateParcer: SimpleDateFormat
    /**
     * Uses the device's default locale to render the day, the full month name, the year, the time
     * and an AM/PM marker.
     */
    private val mDateFormater: SimpleDateFormat

    var mExpandedPosition = -1
    var previousExpandedPosition = -1

    init {
        mDateParcer = SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault())
        mDateFormater = SimpleDateFormat("dd MMMM yyyy hh:mm:a", Locale.getDefault())
    }

    val bundle = Bundle()


    /**
     * If data is the same list object as reassignRequests, clear() empties it first and addAll
     * adds nothing, which leaves the adapter empty.
     */
    fun replaceData(data: ArrayList<ReassignRequest>) {
        this.reassignRequests.clear()
        this.reassignRequests.addAll(data)
        // positionStart is the new item count, so the range starts after the last row; the
        // notifyDataSetChanged that follows rebinds every row anyway.
        notifyItemRangeChanged (this.itemCount,this.reassignRequests.size)
        notifyDataSetChanged()
    }

    /**
     * Function to inflate the view
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_resassign_request, parent, false)
        return MyViewHolder(itemView)
    }

    /**
     * On bind function
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val data = reassignRequests[position]
        holder.ticketId.text = "Ticket id: ${data.ticketNumber}"
        holder.name.text = data.staffName

        // Only the value 1 counts as deleted. null, 0 or any other value shows a green "Not
        // Deleted".
        if (data.isDeleted == null || data.isDeleted != 1) {
            holder.deleteStatus.text = "Not Deleted"
            holder.deleteStatus.setTextColor(Color.GREEN)
        } else {
            holder.deleteStatus.text = "Deleted"
            holder.deleteStatus.setTextColor(Color.RED)
        }
        // The logic matches the delete check, but the colours are reversed: 1 gives a green
        // "Assigned", and anything else gives a red "Not Assigned".
        if (data.reassignStatus == null || data.reassignStatus != 1) {
            holder.reassignStatus.text = "Not Assigned"
            holder.reassignStatus.setTextColor(Color.RED)
        } else {
            holder.reassignStatus.setTextColor(Color.GREEN)
            holder.reassignStatus.text = "Assigned"
        }

          // The issue status is shown as it is, with no mapping or colour.
          holder.status.text=data.issueStatus

    }


    override fun getItemCount() = reassignRequests.size


    /**
     * Each !! throws when the holder is built if the inflated layout lacks that view id.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ticketId = itemView.mTicketNumber!!
        val deleteStatus = itemView.mDeleteStatus!!
        val reassignStatus = itemView.mReassignStatus!!
        val name = itemView.mStaffName!!
        val status=itemView.mIssueStatus!!
    }


}
