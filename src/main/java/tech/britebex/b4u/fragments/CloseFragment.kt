/*
 * Collects one or more product entries for an issue and passes them, with the issue, to the host
 * activity. newInstance stores a type string and an Issue as arguments, and onCreate reads them
 * back. onCreateView builds the first entry row and lets the button add rows that can be removed.
 * Each row is kept in viewOfArray in the same order as in the container. On submit, the rows are
 * read into ServiceModel objects, wrapped in ServiceData and sent to the listener that onAttach
 * stored.
 */
package tech.britebex.b4u.fragments

import android.content.Context
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView

import io.reactivex.disposables.CompositeDisposable

import tech.britebex.b4u.KToast.KToast
import tech.britebex.b4u.R
import tech.britebex.b4u.extensions.checkIfEmpty
import tech.britebex.b4u.extensions.getApiSocket
import tech.britebex.b4u.extensions.hideProgress
import tech.britebex.b4u.extensions.parseText
import tech.britebex.b4u.listener.OnFragmentInteractionListener
import tech.britebex.b4u.model.ServiceData
import tech.britebex.b4u.model.ServiceModel
import tech.britebex.b4u.network.ApiSocket
import tech.britebex.b4u.network.exception.NoNetworkException
import tech.britebex.b4u.network.models.Issue

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class CloseFragment : Fragment() {
    private var listener: OnFragmentInteractionListener? = null
    /**
     * "3" selects the service row layout with its warranty spinner; any other value, null
     * included, selects the installation layout.
     */
    var type: String? = null
    /**
     * Holds the entry rows in the order they were added, matching the container's children. Submit
     * reads from this list, not from the container, so every add or remove must touch both.
     */
    var viewOfArray = ArrayList<View>()
    /**
     * Rebuilt from scratch on each submit, so stale entries from an earlier attempt never carry
     * over.
     */
    private var serviceModelList: ArrayList<ServiceModel>? = null
    private var issue: Issue? = null
    /**
     * Lazy, so getApiSocket runs only on first use of the socket, not when the fragment is built.
     */
    private val mApiSocket: ApiSocket by lazy { this.getApiSocket() }
    private val disposable = CompositeDisposable()
    private var serviceModel: ServiceModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        arguments?.let {
            type = it.getString("type")
            // newInstance always puts an Issue under this key; if the arguments lack one, this
            // non-null cast throws.
            issue = it.getSerializable("api/home") as Issue
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_close, container, false)
        // onCreateView can run again for the same fragment instance, for example when it returns
        // from the back stack. Without this clear, rows from the old view would stay in the list
        // and be read on submit.
        viewOfArray.clear()
        // Requires the fragment to be attached, or the non-null assertion throws.
        val vi = activity!!.applicationContext
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // The same type check picks the layout here, in the add button and in submit, so the view
        // ids each of them looks up always match the inflated row.
        val resId = if (type == "3") {
            R.layout.item_service
        } else {
            R.layout.item_installation_and_am
        }
        val inflatedView = vi.inflate(resId, null)
        // The first entry cannot be removed, so its remove control is hidden
        if (type == "3") {
            inflatedView.findViewById<TextView>(R.id.mRemoveService).setVisibility(View.GONE);
            inflatedView.findViewById<View>(R.id.mlineService).setVisibility(View.GONE);
            // The spinner's selected item is later cast to String, which holds because the adapter
            // is built from a String array.
            inflatedView.findViewById<Spinner>(R.id.mModeSelectorService).adapter = ArrayAdapter<String>(
                activity,
                R.layout.item_spinner,
                arrayOf<String>("In warranty",
                    "Out of warranty")
            )
        } else {
            inflatedView.findViewById<TextView>(R.id.mRemove).setVisibility(View.GONE);
            inflatedView.findViewById<View>(R.id.mline).setVisibility(View.GONE);
        }
        // The first row goes into both the list and the container, which keeps the two in step
        // from the start.
        viewOfArray.add(inflatedView)
        view.findViewById<LinearLayout>(R.id.mContainer).addView(inflatedView)
        view.findViewById<FloatingActionButton>(R.id.floatingActionButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var resId = 0
                if (type == "3") {
                    resId = R.layout.item_service
                } else {
                    resId = R.layout.item_installation_and_am
                }
                val addLayout = vi.inflate(resId, null)
                if (type == "3") {
                    addLayout.findViewById<Spinner>(R.id.mModeSelectorService).adapter = ArrayAdapter<String>(
                        activity,
                        R.layout.item_spinner,
                        arrayOf<String>("In warranty",
                            "Out of warranty")
                    )

                    // Each added row's remove control takes that same row out of both the list and
                    // the container, so submit no longer reads it.
                    addLayout.findViewById<TextView>(R.id.mRemoveService).setOnClickListener(object :
                        View.OnClickListener {
                        override fun onClick(v: View?) {
                            viewOfArray.remove(addLayout)
                            view.findViewById<LinearLayout>(R.id.mContainer).removeView(addLayout)
                        }
                    })
                } else {
                    addLayout.findViewById<TextView>(R.id.mRemove).setOnClickListener(object :
                        View.OnClickListener {
                        override fun onClick(v: View?) {
                            viewOfArray.remove(addLayout)
                            view.findViewById<LinearLayout>(R.id.mContainer).removeView(addLayout)
                        }
                    })
                }
                viewOfArray.add(addLayout)
                view.findViewById<LinearLayout>(R.id.mContainer).addView(addLayout)
                // Posting defers the scroll until after the new row has been laid out, so the
                // scroll reaches the real bottom, new row included.
                view.findViewById<ScrollView>(R.id.scrollView).post(object: Runnable {
                    override fun run() {
                        view.findViewById<ScrollView>(R.id.scrollView).fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        })
        view.findViewById<TextView>(R.id.mSubmit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Set when a row fails validation. It stops the data from being sent even if
                // earlier rows were already converted.
                var isFieldEmpty = false
                serviceModelList = arrayListOf()
                for (aView in viewOfArray) {
                    if (type == "3") {

                        val textFields = arrayOf(aView.findViewById<EditText>(R.id.mModelNoService),
                            aView.findViewById<EditText>(R.id.mSlNoInService),
                            aView.findViewById<EditText>(R.id.mSlNoOutService))
                        // Only the model number and the two serial number fields are checked;
                        // description, note and the spinner may be left as they are.
                        if (checkIfEmpty(*textFields)) {
                            isFieldEmpty = true
                            KToast.warningToast(activity,
                                "Please fill out fields to continue",
                                Gravity.BOTTOM,
                                1000)
                            // Stops at the first incomplete row, so only one toast is shown and
                            // later rows are not read.
                            break
                        } else {
                            // Fields are read in the order model number, serial in, serial out,
                            // mode, description, note.
                            serviceModelList!!.add(ServiceModel(aView.findViewById<EditText>(R.id.mModelNoService).parseText(),
                                aView.findViewById<EditText>(R.id.mSlNoInService).parseText(),
                                aView.findViewById<EditText>(R.id.mSlNoOutService).parseText(),
                                aView.findViewById<Spinner>(R.id.mModeSelectorService).selectedItem as String,
                                aView.findViewById<EditText>(R.id.mDescriptionService).parseText(),
                                aView.findViewById<EditText>(R.id.mNoteService).parseText()))
                        }
                    } else {
                        val textFields = arrayOf(
                            aView.findViewById<EditText>(R.id.mModelNo),
                            aView.findViewById<EditText>(R.id.mSlNoIn),
                            aView.findViewById<EditText>(R.id.mSlNoOut)
                        )
                        if (checkIfEmpty(*textFields)) {
                            isFieldEmpty = true
                            KToast.warningToast(
                                activity,
                                "Please fill out fields to continue",
                                Gravity.BOTTOM,
                                1000
                            )
                            break
                        } else {
                            serviceModelList!!.add(
                                ServiceModel(
                                    aView.findViewById<EditText>(R.id.mModelNo).parseText(),
                                    aView.findViewById<EditText>(R.id.mSlNoIn).parseText(),
                                    aView.findViewById<EditText>(R.id.mSlNoOut).parseText(),
                                    "",
                                    aView.findViewById<EditText>(R.id.mDescription).parseText(),
                                    aView.findViewById<EditText>(R.id.mNote).parseText()
                                )
                            )
                        }
                    }
                }
                // Example: with three rows where the second has an empty serial field, the first
                // row is added, the toast is shown, the loop stops and nothing is sent.
                if (!isFieldEmpty) {
                    val data = ServiceData(serviceModelList)
                    val bundle = Bundle()
                    bundle.putSerializable("data", data)
                    bundle.putSerializable("api/home", issue);
                    // The data goes out under the "data" and "api/home" keys with code 56. If no
                    // listener is attached, the call is silently skipped.
                    listener?.onFragmentInteracted(56, bundle)
                }
            }
        })

        return view
    }


    /**
     * Hides the progress indicator, logs the throwable, then shows a warning toast for
     * NoNetworkException and a generic error toast for anything else.
     */
    private fun onError(e: Throwable) {
        hideProgress()
        Log.e("HomeActivity", e.toString())
        when (e) {
            is NoNetworkException -> {
                KToast.warningToast(activity,
                    "No network connection",
                    Gravity.BOTTOM,
                    1000)
            }
            else -> {
                KToast.errorToast(activity,
                    "Something went wrong please try again later",
                    Gravity.BOTTOM,
                    1000)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is set only when the host implements the interface; otherwise it stays null
        // and submit sends nothing.
        if (context is OnFragmentInteractionListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
        // Disposing the composite disposes anything added to it.
        disposable.dispose()
    }

    companion object {

        @JvmStatic
        fun newInstance(type: String, issue: Issue) : CloseFragment {
            val args = Bundle().apply {
                putString("type", type)
                putSerializable("api/home", issue)
            }
            val fragment = CloseFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
