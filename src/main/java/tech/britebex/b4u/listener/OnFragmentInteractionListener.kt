/*
 * Fragments report to their host through this, passing a numeric page code and an optional Bundle.
 */
package tech.britebex.b4u.listener

import android.os.Bundle

interface OnFragmentInteractionListener {
    fun onFragmentInteracted(page: Int, dataBundle: Bundle?)
}
