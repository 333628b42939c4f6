/*
 * Shows an address form whose district and city spinners come from a district list passed in the
 * arguments bundle. Picking a district fills the city spinner from that district's cities, and
 * both picks are stored as ids. The Next button checks the three text fields and both picks. It
 * then adds the form values to the same arguments bundle and hands it to the attached listener
 * with code 78. The listener is set in onAttach and cleared in onDetach.
 */
package tech.britebex.b4u.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import kotlinx.android.synthetic.main.fragment_address.view.*

import tech.britebex.b4u.R
import tech.britebex.b4u.extensions.checkIfEmpty
import tech.britebex.b4u.extensions.parseText
import tech.britebex.b4u.extensions.showSnackBar
import tech.britebex.b4u.listener.OnFragmentInteractionListener
import tech.britebex.b4u.network.models.City
import tech.britebex.b4u.network.models.District

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class AddressFragment : Fragment(), AdapterView.OnItemSelectedListener {

    private var listener: OnFragmentInteractionListener? = null
    private lateinit var viewOfLayout: View
    /**
     * Both hold the id of the chosen item, not its label, and stay null until a selection yields a
     * non-null id.
     */
    private var city: String? = null
    private var district: String? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        viewOfLayout = inflater.inflate(R.layout.fragment_address, container, false)

        // Requires newInstance to have been given a bundle with a serializable ArrayList of
        // District under "districts"; a missing bundle or key fails here.
        val districts: ArrayList<District> = arguments!!.getSerializable("districts") as ArrayList<District>

        // Prepend a placeholder entry so no district is preselected
        if (districts.firstOrNull()?.district != "Select District")
            districts.add(0, District("Select District"))

        viewOfLayout.mDistrictSelector.adapter = ArrayAdapter(activity!!, R.layout.item_spinner, districts)
        viewOfLayout.mDistrictSelector.onItemSelectedListener = this

        viewOfLayout.mNext.setOnClickListener {

            val editTextArrays = arrayOf(viewOfLayout.mAddress, viewOfLayout.mLandmark, viewOfLayout.mStreet)

            if (checkIfEmpty(*editTextArrays))
                showSnackBar("Please fill up the fields")
            else if (city == null || district == null)
                showSnackBar("Please Select District and city")
            else {
                // The bundle passed on is the fragment's own arguments, so the receiver also gets
                // the original "districts" list alongside the new keys.
                listener!!.onFragmentInteracted(78, arguments!!.apply {
                    putString("address", viewOfLayout.mAddress.parseText())
                    putString("city", city)
                    putString("District", district)
                    putString("street", viewOfLayout.mStreet.parseText())
                    putString("landmark", viewOfLayout.mLandmark.parseText())
                })
            }

        }
        return viewOfLayout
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
    }


    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // One listener serves both spinners, so the spinner's view id picks the branch.
        when (parent!!.id) {
            R.id.mDistrictSelector -> {
                val district = parent.getItemAtPosition(position) as District
                this.district = district.id
                // A district entry with a null id hides the city spinner and its label instead of
                // filling them.
                if (this.district != null) {
                    viewOfLayout.mCitySelector.visibility = View.VISIBLE
                    viewOfLayout.mCityTextView.visibility = View.VISIBLE
                    // Copying into a new list keeps the placeholder insert from changing the
                    // district's own cities collection.
                    val cities: ArrayList<City> = ArrayList<City>(district.cities)
                    if (cities.firstOrNull()?.city != "Select city")
                        cities.add(0, City("Select city"))

                    viewOfLayout.mCitySelector.adapter = ArrayAdapter(activity!!, R.layout.item_spinner, cities)
                    viewOfLayout.mCitySelector.onItemSelectedListener = this
                } else {
                    viewOfLayout.mCitySelector.visibility = View.GONE
                    viewOfLayout.mCityTextView.visibility = View.GONE
                }
            }
            R.id.mCitySelector -> {
                val city = parent.getItemAtPosition(position) as City
                this.city = city.id
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    companion object {

        /**
         * Makes newInstance callable from Java as a static method; the given bundle becomes the
         * arguments read in onCreateView.
         */
        @JvmStatic
        fun newInstance(data: Bundle) = AddressFragment().apply {
            arguments = data
        }

    }
}
