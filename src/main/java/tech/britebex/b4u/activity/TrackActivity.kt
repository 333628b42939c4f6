/*
 * Lets the user look up a ticket number, fetch its status from the backend without blocking the
 * UI, and list the matching issues in a RecyclerView. A search click checks the input, shows
 * progress, brings the list back into view and subscribes to the request. The result comes back on
 * the main thread to onResponse or onError, and both hide the progress. Each subscription is kept
 * in a CompositeDisposable that is disposed in onDestroy. When onFragmentInteracted receives page
 * 7, the list is hidden and a TrackDetailsFragment built from the given bundle fills the
 * container.
 */
package tech.britebex.b4u.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_track.*

import tech.britebex.b4u.KToast.KToast
import tech.britebex.b4u.R
import tech.britebex.b4u.adapter.TrackAdapter
import tech.britebex.b4u.extensions.checkIfEmpty
import tech.britebex.b4u.extensions.getApiSocket
import tech.britebex.b4u.extensions.hideProgress
import tech.britebex.b4u.extensions.logException
import tech.britebex.b4u.extensions.parseText
import tech.britebex.b4u.extensions.provideFragment
import tech.britebex.b4u.extensions.showProgress
import tech.britebex.b4u.extensions.showSnackBar
import tech.britebex.b4u.fragments.TrackDetailsFragment
import tech.britebex.b4u.listener.OnFragmentInteractionListener
import tech.britebex.b4u.network.ApiSocket
import tech.britebex.b4u.network.exception.NoNetworkException
import tech.britebex.b4u.network.models.TrackPojo

/**
 * Track activity to track ticket
 */
class TrackActivity : AppCompatActivity(), OnFragmentInteractionListener {

    /**
     * Lazily obtained api socket
     */
    private val mApiSocket: ApiSocket by lazy {
        // Runs only on the first access to mApiSocket, which in this class is the first search
        // with a non-empty ticket number.
        this@TrackActivity.getApiSocket()
    }

    /**
     * Disposable for RxJava usage
     */
    private val disposable = CompositeDisposable()


    /**
     * Function actually inflates the ui
     * code in it is self explanatory
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track)
        setSupportActionBar(toolbar)
        // Each valid click starts its own request and adds its subscription to disposable, where
        // it stays until onDestroy.
        mSearch.setOnClickListener {
            //Check if field is empty
            if (checkIfEmpty(mTicketNumber))
                showSnackBar("Please enter ticket number and press search")
            else {
                showProgress()
                // The list is shown and the details container hidden again, so a new search
                // replaces any details view opened through onFragmentInteracted.
                mTrackRecyclerView.visibility = View.VISIBLE
                mTrackContainer.visibility = View.GONE
                disposable.add(
                        /**
                         * Api call to backend
                         */
                        mApiSocket.trackTicketStatus(mTicketNumber.parseText()).subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    onResponse(it)
                                }, {
                                    onError(it)
                                }))
            }
        }
        this@TrackActivity.title = "Track"

    }

    /**
     * On api response function
     */
    fun onResponse(trackPojo: TrackPojo) {
        hideProgress()
        // A new layout manager is set on every response, before the null check, so the list is
        // reset even when nothing matched.
        mTrackRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        //Null issues means the search key matched nothing
        if (trackPojo.issues != null)
            // A new TrackAdapter is created for each response and replaces the results of any
            // earlier search.
            mTrackRecyclerView.adapter = TrackAdapter(this, trackPojo.issues)
        else
            KToast.errorToast(this@TrackActivity, "Invalid search key", Gravity.BOTTOM, 1000)
    }

    /**
     * On api error function
     */
    fun onError(e: Throwable) {
        hideProgress()
        // The error is logged before the toast is chosen, so every failure is recorded.
        logException(e)
        // Only NoNetworkException gets the warning toast; any other throwable gets the generic
        // error toast.
        if (e !is NoNetworkException)
            KToast.errorToast(this@TrackActivity, "Something went wrong please try again later", Gravity.BOTTOM, 1000)
        else
            KToast.warningToast(this@TrackActivity, "No network connection", Gravity.BOTTOM, 1000)

    }

    override fun onFragmentInteracted(page: Int, dataBundle: Bundle?) {
        // Any other page value is ignored; for page 7, dataBundle!! throws if the bundle is null.
        if (page == 7) {
            mTrackRecyclerView.visibility = View.GONE
            mTrackContainer.visibility = View.VISIBLE
            provideFragment(TrackDetailsFragment.newInstance(dataBundle!!), R.id.mTrackContainer)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels pending requests, so their callbacks cannot reach the views of a
        // destroyed activity.
        disposable.dispose()
    }
}
