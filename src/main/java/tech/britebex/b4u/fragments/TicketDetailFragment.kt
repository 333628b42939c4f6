/*
 * Shows one Issue's details and wires up its action buttons. newInstance stores the Issue in the
 * arguments under "api/home", onCreate reads it back, and onCreateView fills the text views from
 * it, so the Issue must be there before the view is built. Call opens the dialer, extend and
 * reassign open a BottomSheet, and close either calls the API for projects or hands off to the
 * host. Close results reach onResponse or onError on the main thread, and their subscription lives
 * in a CompositeDisposable that is cleared in onDestroy.
 */
package tech.britebex.b4u.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import pub.devrel.easypermissions.EasyPermissions
import tech.britebex.b4u.KToast.KToast
import tech.britebex.b4u.R
import tech.britebex.b4u.dialog.BottomSheet
import tech.britebex.b4u.extensions.getApiSocket
import tech.britebex.b4u.extensions.getDefaults
import tech.britebex.b4u.extensions.hideProgress
import tech.britebex.b4u.listener.OnFragmentInteractionListener
import tech.britebex.b4u.network.ApiSocket
import tech.britebex.b4u.network.exception.NoNetworkException
import tech.britebex.b4u.network.models.Issue
import tech.britebex.b4u.network.models.MessagePojo

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class TicketDetailFragment : Fragment() {

    private var number = ""

    var mApiSocket: ApiSocket? = null
    /**
     * Kotlin names the setter setId_2 by default, and this annotation exposes it to Java callers
     * as setId instead.
     */
    @set:JvmName("setId")
    var id_2 = ""
    var message = ""

    internal var listener: OnFragmentInteractionListener? = null
    internal var issue: Issue? = null
    /**
     * Holds the close-ticket subscription so that onDestroy can dispose it and stop a late result
     * from reaching this fragment.
     */
    val disposable = CompositeDisposable()

    private var mView: View?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The socket is fetched once per instance and reused by the close-project call.
        mApiSocket = getApiSocket()

        if (arguments != null) {
            // The key must match the one newInstance writes. If the arguments are absent or hold
            // no Issue, issue stays null and the issue!! reads in onCreateView throw.
            issue = arguments!!.getSerializable("api/home") as Issue?
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView=inflater.inflate(R.layout.fragment_ticket_detail, container, false)

        // For a ticketNumber of 1024, the label shows "Ticket No. 1024".
        mView!!.findViewById<TextView>(R.id.mTicketId).text = "Ticket No. "+issue!!.ticketNumber
        mView!!.findViewById<TextView>(R.id.mServiceLocation).text = issue!!.city
        mView!!.findViewById<TextView>(R.id.mDateAndTimeTxt).text = issue!!.dueDate
        mView!!.findViewById<TextView>(R.id.mContact).text = issue!!.contactNo
        mView!!.findViewById<TextView>(R.id.mName).text = issue!!.clientName
        mView!!.findViewById<TextView>(R.id.mIssue).text = issue!!.details


        mView!!.findViewById<TextView>(R.id.mCall).setOnClickListener {
            // The number becomes a tel: URI. ACTION_DIAL only opens the dialer with the number
            // filled in and places no call itself.
            val number = Uri.fromParts("tel", issue!!.contactNo, null)
            val callIntent = Intent(Intent.ACTION_DIAL, number)
            startActivity(callIntent)
        }
        mView!!.findViewById<TextView>(R.id.mExtendCall).setOnClickListener {
            // The sheet uses childFragmentManager, so it belongs to this fragment. The type value,
            // 54 here and 60 below, is the only argument that differs between the extend and
            // reassign handlers.
            BottomSheet.newInstance(
                manager = childFragmentManager, data = null,
                issue = issue!!,
                type = 54
            )
        }
        mView!!.findViewById<TextView>(R.id.mReassign).setOnClickListener {
            BottomSheet.newInstance(
                manager = childFragmentManager, data = null,
                issue = issue!!,
                type = 60
            )
        }

        mView!!.findViewById<TextView>(R.id.mCloseTicket).setOnClickListener {

            // Projects are closed right here after confirmation; other issue types are handed to the host
            if (issue!!.issueTypeName.toLowerCase()=="project"){
                // The branch test lowercases issueTypeName first, so "Project" and "PROJECT" also
                // land here. activity!! throws if the fragment is no longer attached when the
                // button is tapped.
                AlertDialog.Builder(activity!!)
                    .setTitle("Warning")
                    .setMessage("Are you sure to close this project"  ).setPositiveButton(android.R.string.ok) { dialog, _ ->
                        run {
                            // getDefaults("roll_id")!! throws if no value is stored. The request
                            // runs on a new thread, its result is delivered on the main thread,
                            // and apply adds the Disposable to disposable.
                            mApiSocket!!.closeTicket(
                                issue!!.id.toString(),
                                null,
                                getDefaults("roll_id")!!, "","","","1","1")
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(this::onResponse, this::onError)
                                .apply { disposable.add(this) }
                        }
                    }.setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    .show()
            }
            else {
                // If the host does not implement the listener, listener is null and this tap does
                // nothing. The bundle reuses the "api/home" key and adds the issueType.
                listener?.onFragmentInteracted(55, Bundle().apply {
                putSerializable("api/home", issue)
                putString("type",   issue!!.issueType)
                })
            }
        }


        return mView
    }

    internal fun onResponse(response: MessagePojo) {
        // The progress indicator is hidden whether the call succeeded or not.
        hideProgress()
        // Only status 1 counts as success, and it finishes the host activity. Any other status
        // keeps the screen open and shows the server's message.
        if (response.status == 1) {
            KToast.successToast(activity, response.message, Gravity.BOTTOM, 1000)
            activity!!.finish()
        } else {
            KToast.errorToast(activity, response.message, Gravity.BOTTOM, 1000)
        }
    }

    internal fun onError(e: Throwable) {
        hideProgress()
        Log.e("HomeActivity", e.toString())
        // A missing network gets a warning toast, while any other error gets a generic error
        // toast.
        if (e is NoNetworkException) {
            KToast.warningToast(activity, "No network connection", Gravity.BOTTOM, 1000)
        } else {
            KToast.errorToast(activity, "Something went wrong please try again later", Gravity.BOTTOM, 1000)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is set only when the host context implements the interface.
        if (context is OnFragmentInteractionListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Permission results are passed on to EasyPermissions with this fragment as the target.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)

    }
    override fun onDestroy() {
        super.onDestroy()
        // Disposing here ends any close request still in flight.
        disposable.dispose()
    }

    companion object {
        /**
         * With JvmStatic, Java can call TicketDetailFragment.newInstance directly.
         */
        @JvmStatic
        fun newInstance(issue: Issue) =
            TicketDetailFragment().apply {
                // Keeping the Issue in the arguments lets it survive when the system recreates the
                // fragment. putSerializable requires Issue to be Serializable.
                arguments = Bundle().apply {
                    putSerializable("api/home", issue)
                }
            }
    }

}
