/*
 * Collects a billed amount, a note and a purchase invoice date for a service job, then asks the
 * server to generate an OTP before opening a bottom sheet. On submit, the fragment reads a
 * ServiceData and an Issue from the arguments bundle given to newInstance, fills three ServiceData
 * fields and calls generateOtp off the main thread. The date picker listener and the submit
 * handler share mDate. Pending requests live in one CompositeDisposable that onDetach disposes.
 */
package tech.britebex.b4u.fragments

import android.app.DatePickerDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import tech.britebex.b4u.KToast.KToast
import tech.britebex.b4u.R
import tech.britebex.b4u.dialog.BottomSheet
import tech.britebex.b4u.extensions.getApiSocket
import tech.britebex.b4u.extensions.getDefaults
import tech.britebex.b4u.extensions.getTagName
import tech.britebex.b4u.extensions.hideProgress
import tech.britebex.b4u.extensions.parseText
import tech.britebex.b4u.extensions.showProgress
import tech.britebex.b4u.model.ServiceData
import tech.britebex.b4u.network.exception.NoNetworkException
import tech.britebex.b4u.network.models.Issue

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [CloseEndFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CloseEndFragment : Fragment() {

    internal val formatterDisplay = SimpleDateFormat("dd/MM/yyyy", Locale.US)

    /**
     * Holds the literal string "null" until a date is picked, and that string is what submit
     * copies into purchaseInvoiceDate.
     */
    internal var mDate = "null"
    internal val disposable = CompositeDisposable()
    internal val mApiSocket by lazy { getApiSocket() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.fragment_close_end, container, false)

        rootView.findViewById<TextView>(R.id.mDate).setOnClickListener {
            val today = Calendar.getInstance()
            val myCalendar = Calendar.getInstance()

            // The picker's monthOfYear is zero-based, like Calendar.set, so it passes straight
            // through; picking 5 March gives monthOfYear 2 and formats as 05/03 followed by the
            // year.
            val dateSetListener1 = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                myCalendar.set(year, monthOfYear, dayOfMonth)
                mDate = formatterDisplay.format(myCalendar.time)
                rootView.findViewById<TextView>(R.id.mDate).text = mDate
            }

            // The picker always opens on today's date, not on a date chosen earlier.
            DatePickerDialog(activity, R.style.AppTheme_DialogStyle, dateSetListener1, today.get(Calendar.YEAR),
                    today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show()
        }

        rootView.findViewById<TextView>(R.id.mSubmit).setOnClickListener {
            // Both the "data" and "api/home" entries must be in the arguments, or the non-null
            // assertion or the cast throws here.
            val serviceData = arguments!!.getSerializable("data") as ServiceData
            val issue = arguments!!.getSerializable("api/home") as Issue

            // An empty field sends the string "null" rather than an empty value; the same rule
            // applies to the note below.
            serviceData.billedAmount = if (rootView.findViewById<EditText>(R.id.mAmountEdittext).parseText().isEmpty()) "null" else rootView.findViewById<EditText>(R.id.mAmountEdittext).parseText()
            serviceData.note = if (rootView.findViewById<EditText>(R.id.mNoteEditText).parseText().isEmpty()) "null" else rootView.findViewById<EditText>(R.id.mNoteEditText).parseText()
            serviceData.purchaseInvoiceDate = mDate

            showProgress()

            // The saved "roll_id" default must be non-null here. The request runs on a new thread
            // and its result is handled on the main thread, so the toasts and the bottom sheet
            // touch UI safely.
            disposable.add(mApiSocket.generateOtp(issue.id.toString(), issue.ticketNumber.toString(), issue.contactNo, getDefaults("roll_id")!!)
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ messagePojo ->
                        hideProgress()

                        // A status of 1 opens the bottom sheet with the issue and the filled
                        // ServiceData; any other status shows the server's message.
                        if (messagePojo.status == 1) {
                            BottomSheet.newInstance(childFragmentManager, issue, serviceData, 55)
                        } else {
                            KToast.errorToast(activity, messagePojo.message, Gravity.BOTTOM, 1000)
                        }
                    }) { onError(it) })
        }
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Disposing cancels any in-flight OTP request, so its callbacks do not run against a
        // detached fragment.
        disposable.dispose()
    }

    private fun onError(e : Throwable) {
        hideProgress()
        Log.e(this.getTagName(), e.toString())
        // A NoNetworkException gets a warning toast; every other error gets a generic error toast.
        if (e !is NoNetworkException) {
            KToast.errorToast(activity, "Something went wrong please try again later", Gravity.BOTTOM, 1000)
        } else {
            KToast.warningToast(activity, "No network connection", Gravity.BOTTOM, 1000)
        }
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.

         * @return A new instance of fragment CloseEndFragment.
         */
        @JvmStatic
        fun newInstance(bundle: Bundle): CloseEndFragment {
            // The bundle must carry the keys that the submit handler reads.
            val fragment = CloseEndFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
