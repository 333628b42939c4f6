/*
 * Shows issues as ticket cards in a RecyclerView, each with a labelled ticket number, street, due
 * date, details and type. Counting and binding both read a private copy of the issue list, which
 * replaceData refills in place. Tapping a card's view-more text sends that card's issue to the
 * listener with code 7, inside a bundle the adapter keeps.
 */
package tech.britebex.b4u.adapter

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.text.SimpleDateFormat
import java.util.Locale

import tech.britebex.b4u.R
import tech.britebex.b4u.listener.OnFragmentInteractionListener
import tech.britebex.b4u.network.models.Issue

class TicketAdapter(listener: OnFragmentInteractionListener, issues: ArrayList<Issue>) : RecyclerView.Adapter<TicketAdapter.MyViewHolder>() {

    private var tempCounter = 1
    private val mDateParcer = SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault())
    private val mDateFormater = SimpleDateFormat("dd MMMM yyyy hh:mm:a", Locale.getDefault())


    var mExpandedPosition = -1
    var previousExpandedPosition = -1
    val bundle=Bundle()
    private var data : ArrayList<Issue>? = ArrayList()
    private var mListener : OnFragmentInteractionListener? = null

    init {
        this.data = ArrayList(issues)
        this.mListener = listener
    }

    /**
     * Clears and refills the adapter's own list instead of adopting the caller's list, then
     * requests a full rebind. Later edits to the list passed in therefore never reach the screen.
     */
    fun replaceData(data: ArrayList<Issue>) {
        this.data!!.clear()
        this.data!!.addAll(data)
        notifyItemRangeChanged(itemCount, this.data!!.size)
        notifyDataSetChanged()
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

          /**
           * Each !! throws when the holder is built if item_ticket has no view with that id.
           */
          val ticketId : TextView = itemView.findViewById<TextView>(R.id.mTicketId)!!
           val location : TextView = itemView.findViewById<TextView>(R.id.mServerLocation)!!
           val date : TextView = itemView.findViewById<TextView>(R.id.mDate)!!
        val viewMore : TextView = itemView.findViewById<TextView>(R.id.mViewMore)!!
        val details : TextView = itemView.findViewById<TextView>(R.id.mIssueDetail)!!
        val type : TextView = itemView.findViewById<TextView>(R.id.mIssueType)!!


    }





    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Passing false leaves the view unattached, because RecyclerView attaches item views
        // itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ticket, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data!!.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = data!![position]


        holder.ticketId.text ="Ticket id: "+model.ticketNumber
        holder.location.text ="Service Location: "+model.street
        holder.date.text ="Due Date: "+model.dueDate
        holder.details.text ="Issue: "+model.details
        holder.type.text ="Issue Type: "+model.issueType


        holder.viewMore.setOnClickListener {

            // One bundle serves every click, so each tap overwrites the issue under this key and
            // the listener only sees the latest one.
            bundle.putSerializable("api/home", model)
            mListener?.onFragmentInteracted(7,bundle)

        }

    }


}
