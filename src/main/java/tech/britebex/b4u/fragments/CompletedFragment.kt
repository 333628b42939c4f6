/*
 * Shows a summary of one service issue taken from the fragment's arguments and, when the create
 * button is tapped, sends every field to the server through ApiSocket.createIssue. The request
 * runs on a new background thread and its result comes back on the main thread to onResponse or
 * onError. Both callbacks hide the progress indicator before showing a toast. The subscription is
 * held in a CompositeDisposable that onDetach disposes, so a pending request is cut off once the
 * fragment leaves its host.
 */
package tech.britebex.b4u.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import tech.britebex.b4u.KToast.KToast
import tech.britebex.b4u.R
import tech.britebex.b4u.extensions.getApiSocket
import tech.britebex.b4u.extensions.hideProgress
import tech.britebex.b4u.extensions.logException
import tech.britebex.b4u.extensions.showProgress
import tech.britebex.b4u.listener.OnFragmentInteractionListener
import tech.britebex.b4u.network.ApiSocket
import tech.britebex.b4u.network.exception.NoNetworkException
import tech.britebex.b4u.network.models.MessagePojo

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"


class CompletedFragment : Fragment() {
    private lateinit var viewOfLayout: View
    private val mApiSocket: ApiSocket by lazy { getApiSocket() }
    private val disposable = CompositeDisposable()

    companion object {
        @JvmStatic
        fun newInstance(data: Bundle) =
            CompletedFragment().apply {
                arguments = data
            }
    }



    private var listener: OnFragmentInteractionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        viewOfLayout =inflater.inflate(R.layout.fragment_completed, container, false)
        // The !! throws if the fragment was built without arguments, which newInstance avoids by
        // always setting them; a key that is absent from the bundle yields null, and that null is
        // passed on to createIssue unchanged.
        val description = arguments!!.getString("issue_description")
        val name = arguments!!.getString("name")
        val phone1 = arguments!!.getString("phone_1")
        val phone2 = arguments!!.getString("phone_2")
        val district = arguments!!.getString("District")
        val city = arguments!!.getString("city")
        val email = arguments!!.getString("email")
        val street = arguments!!.getString("street")
        val issueType = arguments!!.getString("issue_type")
        val address = arguments!!.getString("address")
        val landmark = arguments!!.getString("landmark")

        //Let's initialize our views ans set content into them
        viewOfLayout.findViewById<TextView>(R.id.mIssue).text = "Description: $description"
        // Only five fields are displayed, but phone2, email, district, city, street and issueType
        // are still read because the request needs them.
        viewOfLayout.findViewById<TextView>(R.id.mClientName).text = name
        viewOfLayout.findViewById<TextView>(R.id.mContact).text = phone1
        viewOfLayout.findViewById<TextView>(R.id.mAddress).text=address
        viewOfLayout.findViewById<TextView>(R.id.mLandmark).text= landmark

        // The handler captures the values read above, so a click sends what the bundle held when
        // the view was created.
        viewOfLayout.findViewById<TextView>(R.id.mCreate).setOnClickListener {
            showProgress()
            // Adding the subscription to the composite lets onDetach cancel it.
            disposable.add(mApiSocket.createIssue(
                description,
                issueType,
                name,
                phone1,
                phone2,
                email,
                address,
                district,
                city,
                landmark,
                street
            )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onResponse, ::onError))

        }


        return viewOfLayout
    }
    private fun onResponse(messagePojo: MessagePojo) {
        hideProgress()
        // Only status 1 counts as success; any other status shows the server's message as an error
        // and leaves the screen open for another attempt.
        if (messagePojo.status == 1) {
            KToast.successToast(activity, messagePojo.message, Gravity.BOTTOM, 1000)
            // Success closes the whole host activity, not just this fragment.
            activity!!.finish()
        } else {
            KToast.errorToast(activity, messagePojo.message, Gravity.BOTTOM, 1000)
        }
    }

    private fun onError(e: Throwable) {
        hideProgress()
        logException(e)
        // A missing connection gets a warning toast, and every other failure gets the same generic
        // error text.
        if (e is NoNetworkException)
            KToast.warningToast(activity, "No network connection", Gravity.BOTTOM, 1000)
        else
            KToast.errorToast(
                activity,
                "Something went wrong please try again later",
                Gravity.BOTTOM,
                1000
            )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface leaves listener null without an error.
        if (context is OnFragmentInteractionListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Disposing here stops a late response from reaching the callbacks after detach.
        disposable.dispose()
    }

}
