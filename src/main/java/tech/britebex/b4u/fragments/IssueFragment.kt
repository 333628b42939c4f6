/*
 * First page of raising an issue: it loads issue types and districts together, fills the type
 * spinner, and on Next, once a type and description are set, hands page code 76 and a Bundle
 * holding both plus the districts to the host. The host comes from onAttach; onDetach drops it and
 * disposes the load.
 */
package tech.britebex.b4u.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import tech.britebex.b4u.KToast.KToast
import tech.britebex.b4u.R
import tech.britebex.b4u.extensions.getApiSocket
import tech.britebex.b4u.extensions.hideProgress
import tech.britebex.b4u.extensions.logException
import tech.britebex.b4u.extensions.parseText
import tech.britebex.b4u.extensions.showProgress
import tech.britebex.b4u.extensions.showSnackBar
import tech.britebex.b4u.listener.OnFragmentInteractionListener
import tech.britebex.b4u.network.exception.NoNetworkException
import tech.britebex.b4u.network.models.District
import tech.britebex.b4u.network.models.IssueType

class IssueFragment : Fragment() {
    private var listener: OnFragmentInteractionListener? = null
    private val disposable = CompositeDisposable()
    private lateinit var viewOfLayout: View
    /**
     * Replaced on load; a valid Next needs a selected type, which exists only once that same
     * callback has set the adapter, so the list sent is always the loaded one.
     */
    private var districts = ArrayList<District>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewOfLayout = inflater.inflate(R.layout.fragment_issue, container, false)
        val selector = viewOfLayout.findViewById<Spinner>(R.id.mIssueTypeSelector)
        val description = viewOfLayout.findViewById<EditText>(R.id.mIssueDescription)

        viewOfLayout.findViewById<View>(R.id.mNext).setOnClickListener {
            // selectedItem is null while the spinner has no adapter or no entries, which makes
            // type null and triggers the snackbar.
            val type = selector.selectedItem as IssueType?
            if (description.parseText().isEmpty() || type?.issueTypeId == null)
                showSnackBar("Please select issue type and enter description")
            else
                listener?.onFragmentInteracted(76, Bundle().apply {
                    putString("issue_type", type!!.issueTypeId)
                    putString("issue_description", description.parseText())
                    // putSerializable needs a Serializable value; ArrayList, District and its City
                    // entries all are.
                    putSerializable("districts", districts)
                })
        }

        // Issue types and districts are loaded together; the ring stays up until both arrive
        showProgress()
        val api = getApiSocket()
        // zip emits one pair once both lists arrive; if either request fails, the error goes to
        // onError and no pair is emitted.
        disposable.add(Observable.zip(api.getIssueTypes(), api.getDistricts(),
                BiFunction<List<IssueType>, List<District>, Pair<List<IssueType>, List<District>>> { t, d -> Pair(t, d) })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideProgress()
                    districts = ArrayList(it.second)
                    // ArrayAdapter labels each row with the IssueType's toString.
                    selector.adapter = ArrayAdapter(activity!!, R.layout.item_spinner, it.first)
                }, ::onError))
        return viewOfLayout
    }

    /**
     * Error path for the load: clears the progress ring, logs, and shows a bottom toast whose text
     * tells a missing connection apart from any other failure.
     */
    private fun onError(e: Throwable) {
        hideProgress()
        logException(e)
        if (e is NoNetworkException)
            // 1000 ms is within KToast's 2000 ms threshold, so this becomes Toast.LENGTH_SHORT.
            KToast.warningToast(activity, "No network connection", Gravity.BOTTOM, 1000)
        else
            KToast.errorToast(activity, "Something went wrong please try again later", Gravity.BOTTOM, 1000)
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
        disposable.dispose()
    }
}
