/*
 * Collects a username and password and, unless checkIfEmpty flags the fields, hands them to the
 * host under page code 5; otherwise it shows a snackbar and sends nothing.
 */
package tech.britebex.b4u.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import tech.britebex.b4u.R
import tech.britebex.b4u.extensions.checkIfEmpty
import tech.britebex.b4u.extensions.parseText
import tech.britebex.b4u.extensions.showSnackBar
import tech.britebex.b4u.listener.OnFragmentInteractionListener

class LoginFragment : Fragment() {
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_login, container, false)
        val username = view.findViewById<EditText>(R.id.mUsername)
        val password = view.findViewById<EditText>(R.id.mPassword)
        view.findViewById<View>(R.id.mLogin).setOnClickListener {
            if (checkIfEmpty(username, password))
                showSnackBar("Please enter username and password")
            else
                listener?.onFragmentInteracted(5, Bundle().apply {
                    putString("username", username.parseText())
                    putString("password", password.parseText())
                })
        }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only hosts implementing OnFragmentInteractionListener are kept; any other host gets no
        // callbacks.
        if (context is OnFragmentInteractionListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the host reference on detach keeps the fragment from calling an activity it no
        // longer belongs to.
        listener = null
    }
}
