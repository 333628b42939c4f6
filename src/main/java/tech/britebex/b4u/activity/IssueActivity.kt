/*
 * Hosts the create-issue flow in one container. onCreate shows IssueFragment, and each later step
 * arrives through onFragmentInteracted from the fragments. Page codes 76, 77 and 78 each mark one
 * more status step as reached: they color its line, fill its round marker with ic_status_round and
 * bold its label in black. They then replace the container with DetailsFragment, AddressFragment
 * or CompletedFragment built from the passed bundle. Any other page code changes nothing.
 */
package tech.britebex.b4u.activity

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.TextView

import kotlinx.android.synthetic.main.activity_issue.*

import tech.britebex.b4u.R
import tech.britebex.b4u.adapter.TabPagerAdapter
import tech.britebex.b4u.extensions.provideFragment
import tech.britebex.b4u.extensions.setVectorDrawable
import tech.britebex.b4u.fragments.AddressFragment
import tech.britebex.b4u.fragments.CompletedFragment
import tech.britebex.b4u.fragments.DetailsFragment
import tech.britebex.b4u.fragments.IssueFragment
import tech.britebex.b4u.listener.OnFragmentInteractionListener

class IssueActivity : AppCompatActivity(), OnFragmentInteractionListener {

    private var adapter: TabPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_issue)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The first step starts in mIssueContainer, and every later step replaces it in that same
        // container.
        provideFragment(IssueFragment(), R.id.mIssueContainer)
        title = "Create Issue"
    }

    /**
     * Nothing here resets a step once it is styled, so each call only adds highlighting to the
     * status row.
     */
    override fun onFragmentInteracted(page: Int, dataBundle: Bundle?) {
        when(page){
            76->{
                mLine2.setBackgroundColor(ContextCompat.getColor(this,R.color.colorActivated))
                mRound2.setVectorDrawable(R.drawable.ic_status_round)
                mStatusText2.setTypeface(null, Typeface.BOLD)
                mStatusText2.setTextColor(Color.BLACK)
                // dataBundle must be non-null for pages 76 to 78. A null bundle throws here, after
                // the step is already styled but before its fragment is shown.
                provideFragment(DetailsFragment.newInstance(dataBundle!!), R.id.mIssueContainer)
            }
            77->{
                mLine3.setBackgroundColor(ContextCompat.getColor(this,R.color.colorActivated))
                mRound3.setVectorDrawable(R.drawable.ic_status_round)
                mStatusText3.setTypeface(null, Typeface.BOLD)
                mStatusText3.setTextColor(Color.BLACK)

                provideFragment(AddressFragment.newInstance(dataBundle!!), R.id.mIssueContainer)
            }
            78->{
                mLine4.setBackgroundColor(ContextCompat.getColor(this,R.color.colorActivated))
                mRound4.setVectorDrawable(R.drawable.ic_status_round)
                mStatusText4.setTypeface(null, Typeface.BOLD)
                mStatusText4.setTextColor(Color.BLACK)

                provideFragment(CompletedFragment.newInstance(dataBundle!!), R.id.mIssueContainer)
            }
        }
    }
}
