/*
 * Shows a non-cancelable bottom sheet for one service ticket that, depending on the integer "type"
 * argument, asks for a note to extend the due date (54), a note to reassign (60), or a four-digit
 * OTP to close the ticket (55). newInstance puts the issue, the optional ServiceData and the type
 * into the arguments and shows the sheet, onCreate reads the issue back, and setupDialog builds
 * the chosen layout. Each submit runs an ApiSocket call off the main thread and keeps its
 * subscription in one shared CompositeDisposable. The result goes to onResponse or onError on the
 * main thread, and a success status finishes the hosting activity.
 */
package tech.britebex.b4u.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v4.app.FragmentManager
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.fasterxml.jackson.databind.ObjectMapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import pub.devrel.easypermissions.EasyPermissions

import tech.britebex.b4u.KToast.KToast
import tech.britebex.b4u.R
import tech.britebex.b4u.extensions.getApiSocket
import tech.britebex.b4u.extensions.getDefaults
import tech.britebex.b4u.extensions.hideProgress
import tech.britebex.b4u.extensions.parseText
import tech.britebex.b4u.extensions.showProgress
import tech.britebex.b4u.model.ServiceData
import tech.britebex.b4u.network.ApiSocket
import tech.britebex.b4u.network.exception.NoNetworkException
import tech.britebex.b4u.network.models.Issue
import tech.britebex.b4u.network.models.MessagePojo

class BottomSheet : BottomSheetDialogFragment(), EasyPermissions.PermissionCallbacks {
    private var mApiSocket: ApiSocket? = null
    /**
     * Holds every request subscription made by the submit buttons so onDetach can cancel them
     * together.
     */
    private val disposable = CompositeDisposable()
    private var issue: Issue? = null
    private var count: Int? = null
    /**
     * Set only by the OTP sheet (type 55), so the field reset in onResponse does nothing for the
     * other two types.
     */
    private var mView: View ?= null
    private val exp = "(\\d{4})"
    private var cardName: String ?= null
    private var productId: String ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The socket is fetched once here, and setupDialog's click handlers dereference it with
        // !!, so onCreate must run before any submit.
        mApiSocket = getApiSocket()
        if (arguments != null) {
            // The issue is stored under the "api/home" key by newInstance; it stays null if the
            // fragment was built without arguments.
            issue = arguments!!.getSerializable("api/home") as Issue?
        }
    }

    override fun setupDialog(dialog: Dialog?, style: Int) {
        // Requires arguments set by newInstance; the type value picks the layout and the API call,
        // and any value other than 54, 60 or 55 sets no content view here.
        if (arguments!!.getInt("type") == 54) {
            val contentView = View.inflate(context, R.layout.dialog_bottomsheet, null)
            dialog!!.setContentView(contentView)
            contentView.findViewById<View>(R.id.mSubmit).setOnClickListener(View.OnClickListener {
                val description = contentView.findViewById<EditText>(R.id.mDescriptionService)
                val textDescrip = description.parseText()
                // Blank input is ignored without a message, so no request is sent and no progress
                // is shown.
                if (textDescrip.isNotEmpty()) {
                    showProgress()
                    // The id is turned into an Int and back into text, so a value such as "012" or
                    // 12.0 is sent as "12". The work runs on a new thread and the result comes
                    // back on the main thread because onResponse and onError update the UI.
                    val observable = mApiSocket!!.extendDate(issue!!.id.toInt().toString(), issue!!.ticketNumber, issue!!.clientName, getDefaults("roll_id")!!, textDescrip, issue!!.dueDate).
                        subscribeOn(Schedulers.newThread()).
                        observeOn(AndroidSchedulers.mainThread())
                    // Registering with the composite lets onDetach cancel this call if the sheet
                    // goes away before the server answers.
                    disposable.add(observable.subscribe({ onResponse(it) }, { onError(it) }))
                }
            })
        } else if (arguments!!.getInt("type") == 60) {
            val contentView = View.inflate(context, R.layout.dialog_bottomsheet, null)
            dialog!!.setContentView(contentView)
            // Because the fragment is non-cancelable, this Cancel view is the user's way out of
            // the reassign sheet.
            contentView.findViewById<TextView>(R.id.kCancel)
                .setOnClickListener { dialog.dismiss() }
            // The same layout is reused, and only the title and button text change to the reassign
            // wording.
            contentView.findViewById<TextView>(R.id.mTitle).text =
                getString(R.string.title_reassign)
            contentView.findViewById<Button>(R.id.mSubmit).text =
                getString(R.string.title_reassign)
            contentView.findViewById<Button>(R.id.mSubmit)
                .setOnClickListener(View.OnClickListener {
                    val description =
                        contentView.findViewById<EditText>(R.id.mDescriptionService)
                    val textDescrip = description.parseText()
                    if (textDescrip.isNotEmpty()) {
                        showProgress()
                        // Unlike extendDate, reassign takes no client name, and its arguments come
                        // in a different order: the note comes before the roll id.
                        val observable = mApiSocket!!.reassign(
                                issue!!.id.toInt().toString(),
                                issue!!.ticketNumber,
                                textDescrip,
                                getDefaults(
                                    "roll_id"
                                )!!, issue!!.dueDate).
                            subscribeOn(Schedulers.newThread()).
                            observeOn(AndroidSchedulers.mainThread())
                        disposable.add(observable.subscribe({ onResponse(it) }, { onError(it) }))
                    }
                })

        } else if (arguments!!.getInt("type") == 55) {
            val contentView = View.inflate(context, R.layout.dialog_bottomsheet_otp, null)
            mView = contentView
            dialog!!.setContentView(contentView)
            contentView.findViewById<TextView>(R.id.mOtpDescription).text = String()
                .plus("Please enter OTP sent to Client's number ")
                .plus(issue!!.contactNo)
            val p = contentView.findViewById<TextView>(R.id.p)
            val p2 = contentView.findViewById<TextView>(R.id.p2)
            val p3 = contentView.findViewById<TextView>(R.id.p3)
            val p4 = contentView.findViewById<TextView>(R.id.p4)
            // The four boxes only display digits, while the actual input goes to the hidden
            // EditText, and PinTextWatcher gets these boxes to mirror it.
            val views = arrayOf(p ,p2,p3,p4)
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            views.forEach {
                it.setOnClickListener{
                    contentView.findViewById<EditText>(R.id.mHiddenText).requestFocus()
                    // Tapping any box moves focus to the hidden field and toggles the keyboard,
                    // since the boxes themselves accept no typing.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
                }
            }
            contentView.findViewById<TextView>(R.id.mCancel).setOnClickListener {
                dialog.dismiss()
            }
            contentView.findViewById<View>(R.id.mVerify).setOnClickListener(View.OnClickListener {
                // Fewer than four characters only shows a warning: "123" is rejected, while "1234"
                // and anything longer go ahead.
                if (contentView.findViewById<EditText>(R.id.mHiddenText).parseText().length < 4) {
                    KToast.warningToast(activity, "Please enter otp", Gravity.BOTTOM, 1000)
                } else {
                    showProgress()
                    // The "data" argument is cast without a null check, so the close sheet needs a
                    // non-null ServiceData from newInstance.
                    val data = arguments!!.getSerializable("data") as ServiceData
                    // The service model list is sent as one pretty-printed JSON string inside the
                    // closeTicket request.
                    val json = ObjectMapper()
                        .writer().withDefaultPrettyPrinter()
                        .writeValueAsString(data.serviceModelList)
                    val observable = mApiSocket!!.closeTicket(
                            issue!!.id.toInt().toString(),
                            contentView.findViewById<EditText>(R.id.mHiddenText).parseText(),
                            getDefaults(
                                    "roll_id"
                                )!!, json, data.note, data.billedAmount, data.purchaseInvoiceDate).
                            subscribeOn(Schedulers.newThread()).
                            observeOn(AndroidSchedulers.mainThread())
                    disposable.add(observable.subscribe({ onResponse(it) }, { onError(it) }))
                }
            })
            contentView.findViewById<EditText>(R.id.mHiddenText).addTextChangedListener(PinTextWatcher(views))
        }
    }

    /**
     * Hides the progress first in both outcomes. Only a status of exactly 1 counts as success:
     * null, 0 or any other value shows the server message as an error and keeps the sheet open.
     */
    internal fun onResponse(messagePojo: MessagePojo) {
        hideProgress()
        if (messagePojo.status != null && messagePojo.status == 1) {
            KToast.successToast(activity, messagePojo.message,
                    Gravity.BOTTOM, 1000)
            dismiss()
            // Success ends the whole host activity, not just this sheet, which assumes the sheet
            // is still attached.
            activity!!.finish()
        } else {
            KToast.errorToast(activity, messagePojo.message,
                    Gravity.BOTTOM, 1000)
            // On failure the OTP field, on the OTP sheet, is cleared, and the text watcher then
            // resets the boxes for another attempt.
            mView?.findViewById<EditText>(R.id.mHiddenText)?.setText("")
        }
    }

    internal fun onError(e: Throwable) {
        hideProgress()
        // Logs with the "HomeActivity" tag, then separates a missing connection, shown as a
        // warning, from every other failure, shown as a generic error.
        Log.e("HomeActivity", e.toString())
        if (e !is NoNetworkException) {
            KToast.errorToast(activity, "Something went wrong please try again later",
                Gravity.BOTTOM, 1000)
        } else {
            KToast.warningToast(activity, "No network connection", Gravity.BOTTOM, 1000)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // After dispose, the composite stays disposed, so a subscription added later is cancelled
        // at once.
        disposable.dispose()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    }

    companion object {
        /**
         * Builds and immediately shows the sheet under the tag "bottom". It is set non-cancelable,
         * so back presses and outside touches do not close it, and the instance is returned only
         * for reference.
         */
        fun newInstance(manager: FragmentManager, issue: Issue, data: ServiceData?, type: Int) :BottomSheet {
            val fragment = BottomSheet()
            val args = Bundle()
            args.putSerializable("api/home", issue)
            args.putInt("type", type)
            args.putSerializable("data", data)
            fragment.arguments = args
            fragment.isCancelable = false
            fragment.show(manager, "bottom")
            return fragment
        }
    }
}
