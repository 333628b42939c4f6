/*
 * Validates a contact form (name, first number, optional email, optional second number) when mNext
 * is tapped, then hands the values to the host. Each check stops at the first failure with a
 * snackbar, so the host is called only after every check passes. The host listener comes from
 * onAttach, and the Bundle from newInstance carries the values back.
 */
package tech.britebex.b4u.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import tech.britebex.b4u.R
import tech.britebex.b4u.extensions.checkIfEmpty
import tech.britebex.b4u.extensions.parseText
import tech.britebex.b4u.extensions.showSnackBar
import tech.britebex.b4u.listener.OnFragmentInteractionListener

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class DetailsFragment : Fragment() {
    /**
     * Kept from onCreateView so the click handler can look up the input fields when the tap
     * happens.
     */
    private lateinit var viewOfLayout: View
    private lateinit var listener: OnFragmentInteractionListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewOfLayout = inflater.inflate(R.layout.fragment_details, container,false)
        viewOfLayout.findViewById<TextView>(R.id.mNext).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The name and first number are required, and either one being empty aborts with
                // the fill-out message.
                if (checkIfEmpty(viewOfLayout.findViewById(R.id.mNameEditText),viewOfLayout.findViewById(R.id.mContactNumber))){
                    showSnackBar("Please fill out the fields")
                    return
                }
                // Only exactly ten characters pass: "98765" (5) or an 11-character entry is
                // rejected.
                if (viewOfLayout.findViewById<EditText>(R.id.mContactNumber).parseText().length != 10){
                    showSnackBar("Please enter valid mobile number")
                    return
                }
                // Email is optional, so the pattern check runs only when the field is not empty.
                if (!checkIfEmpty(viewOfLayout.findViewById(R.id.mEmail))){
                    if (!Patterns.EMAIL_ADDRESS.matcher(viewOfLayout.findViewById<EditText>(R.id.mEmail).parseText()).matches()){
                        showSnackBar("please enter valid email address")
                        return
                    }
                }
                // Uses the same ten-character rule as the first number, applied only when a second
                // number is entered.
                if (!checkIfEmpty(viewOfLayout.findViewById(R.id.mContactNumber2))){
                    if (viewOfLayout.findViewById<EditText>(R.id.mContactNumber2).parseText().length != 10){
                        showSnackBar("Please enter valid mobile number")
                        return
                    }
                }
                // Writes the four values into the fragment's own arguments, the Bundle given to
                // newInstance, and sends that Bundle with code 77. If no arguments were set, null
                // is sent.
                listener.onFragmentInteracted(77,arguments?.apply {
                    putString("name",viewOfLayout.findViewById<EditText>(R.id.mNameEditText).parseText())
                    putString("email",viewOfLayout.findViewById<EditText>(R.id.mEmail).parseText())
                    putString("phone_1",viewOfLayout.findViewById<EditText>(R.id.mContactNumber).parseText())
                    putString("phone_2",viewOfLayout.findViewById<EditText>(R.id.mContactNumber2).parseText())
                })
            }
        })
        return viewOfLayout
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener){
            listener = context
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(data: Bundle) = DetailsFragment().apply { arguments = data }
    }
}
