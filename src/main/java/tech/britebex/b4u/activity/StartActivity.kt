/*
 * Runs the app's entry flow: a full-screen splash, then either automatic sign-in with stored
 * credentials or the pre-login and login screens. On success it stores session values and opens
 * HomeActivity. Fragments drive the flow by calling onFragmentInteracted with a page code, which
 * also opens TrackActivity or IssueActivity and pushes issue-creation steps into a
 * CreateIssueFragment's ViewPager. Login calls go through the ApiSocket from getApiSocket, run on
 * a new thread and report on the main thread to onResponse or onError. Every subscription sits in
 * one CompositeDisposable that onDestroy disposes.
 */
package tech.britebex.b4u.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_start.*

import tech.britebex.b4u.R
import tech.britebex.b4u.KToast.KToast
import tech.britebex.b4u.adapter.TabPagerAdapter
import tech.britebex.b4u.customview.MyViewPager
import tech.britebex.b4u.extensions.getApiSocket
import tech.britebex.b4u.extensions.getDefaults
import tech.britebex.b4u.extensions.hideProgress
import tech.britebex.b4u.extensions.provideFragment
import tech.britebex.b4u.extensions.setDefaults
import tech.britebex.b4u.extensions.showProgress
import tech.britebex.b4u.fragments.AddressFragment
import tech.britebex.b4u.fragments.CompletedFragment
import tech.britebex.b4u.fragments.CreateIssueFragment
import tech.britebex.b4u.fragments.DetailsFragment
import tech.britebex.b4u.fragments.LoginFragment
import tech.britebex.b4u.fragments.PreLoginFragment
import tech.britebex.b4u.fragments.SplashFragment
import tech.britebex.b4u.listener.OnFragmentInteractionListener
import tech.britebex.b4u.network.ApiSocket
import tech.britebex.b4u.network.exception.NoNetworkException
import tech.britebex.b4u.network.models.LoginPojo

class StartActivity : AppCompatActivity(), OnFragmentInteractionListener {

    private var mApiSocket: ApiSocket? = null
    private val disposable = CompositeDisposable()
    /**
     * Holds the last dataBundle passed in, so the login callbacks can tell a typed-in login
     * (bundle present) from a stored-credential login (bundle null).
     */
    private var bundle: Bundle? = null
    /**
     * Request code shared by startRegistrationService and onActivityResult; only results carrying
     * this value keep the activity open.
     */
    val RQS_GooglePlayServices = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fullscreen flag is set before setContentView, and the toolbar is hidden below, so
        // the splash fills the screen.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_start)
        setSupportActionBar(toolbar)
        toolbar.visibility = View.GONE

        mApiSocket = getApiSocket()
        provideFragment(SplashFragment(), R.id.mStartContainer,true,false)
    }

    override fun onFragmentInteracted(page: Int, dataBundle: Bundle?) {
        // This is stored for every page code, including ones that do not log in, so a later
        // callback reads whichever bundle arrived last.
        bundle = dataBundle
        val pager = supportFragmentManager.fragments.filterIsInstance<CreateIssueFragment>().firstOrNull()?.view?.findViewById<MyViewPager>(R.id.mViewPager)
        // Reuses the pager's TabPagerAdapter when there is one. Otherwise it creates a new adapter
        // and attaches it if a pager exists; with no CreateIssueFragment the new adapter stays
        // detached.
        val adapter = pager?.adapter as? TabPagerAdapter ?: TabPagerAdapter(supportFragmentManager).also { pager?.adapter = it }
        when(page){
            57->{
                provideFragment(LoginFragment(), R.id.mStartContainer,true,false)
            }
            58->{
                    startActivity(Intent(this, TrackActivity::class.java))
            }
            59->{
                startActivity(Intent(this, IssueActivity::class.java))
            }
            76->{
                // Runs once per CreateIssueFragment found, so with none the step is skipped. Each
                // step appends one page and scrolls to a fixed index: Details to 1, Address to 2,
                // Completed to 3.
                supportFragmentManager.fragments.filterIsInstance<CreateIssueFragment>().forEach {
                    adapter.addFragment(DetailsFragment.newInstance(dataBundle!!), "")
                    // The fragment must have a view; view!! throws if it is not yet created or
                    // already destroyed.
                    it.view!!.findViewById<MyViewPager>(R.id.mViewPager).setCurrentItem(1,true)
                }
            }
            77->{
                supportFragmentManager.fragments.filterIsInstance<CreateIssueFragment>().forEach {
                    adapter.addFragment(AddressFragment.newInstance(dataBundle!!), "")
                    it.view!!.findViewById<MyViewPager>(R.id.mViewPager).setCurrentItem(2,true)
                }
            }
            78->{
                supportFragmentManager.fragments.filterIsInstance<CreateIssueFragment>().forEach {
                    adapter.addFragment(CompletedFragment.newInstance(dataBundle!!), "")
                    it.view!!.findViewById<MyViewPager>(R.id.mViewPager).setCurrentItem(3,true)
                }
            }

            2->{
                // Log in automatically with stored credentials, otherwise show the pre-login screen
                if(getDefaults("username") != null){
                    // Both stored values are read with !!, so a stored username without a stored
                    // password throws before any request starts. This path shows no progress
                    // indicator, yet the callbacks still call hideProgress.
                    val loginObservable = mApiSocket!!
                            .doLogin(
                                    getDefaults("username")!!,
                                    getDefaults("password")!!
                            )
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                    disposable.add(loginObservable.subscribe(this::onResponse, this::onError))
                }else{
                    provideFragment(PreLoginFragment(), R.id.mStartContainer,true,false)
                }
            }
            5->{
                // Progress stays visible until onResponse or onError hides it.
                showProgress()
                // getString returns null for a missing key, so the bundle must carry both
                // "username" and "password" for doLogin.
                val loginObservable = mApiSocket!!
                        .doLogin(
                                dataBundle!!.getString("username"),
                                dataBundle.getString("password")
                        )
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                disposable.add(loginObservable.subscribe(this::onResponse, this::onError))
            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_start, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels pending logins, so onResponse and onError are not invoked after the
        // activity is destroyed.
        disposable.dispose()
    }

    private fun onResponse(loginResult: LoginPojo): Unit {
        hideProgress()
        // Any status other than 200 counts as a failed login: the server message is shown and the
        // login screen replaces the current one.
        if(loginResult.status != 200) {
            KToast.errorToast(this, loginResult.message, Gravity.BOTTOM, 1000)
            provideFragment(LoginFragment(), R.id.mStartContainer,true,false)
        }else{
            // These values are written to defaults for later screens. userId is stored as a string
            // under "roll_id".
            setDefaults("token", loginResult.token)
            setDefaults("roll_id", loginResult.userDetails.userId.toString())
            setDefaults("phone", loginResult.userDetails.contactNo)
            setDefaults("name", loginResult.userDetails.name)
            // Credentials are saved only for a typed-in login. A stored-credential login (bundle
            // null) leaves the saved pair unchanged, so the next start logs in automatically
            // again.
            if(bundle != null) {
                setDefaults(
                        "username",
                        bundle!!.getString("username")
                )
                setDefaults(
                        "password",
                        bundle!!.getString("password")
                )
            }
            // finish removes this activity, so Back from HomeActivity does not return to the
            // splash or login screens.
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }
    }

    private fun onError(e: Throwable): Unit {
        hideProgress()
        Log.e("HomeActivity",e.toString())
        // A failed sign-in with stored credentials (no bundle) leaves the splash for the login screen
        if(bundle == null) provideFragment(LoginFragment(), R.id.mStartContainer,true,false)
        // NoNetworkException gets a warning toast. Every other error gets a generic error toast.
        if(e !is NoNetworkException) {
            KToast.errorToast(this, "Something went wrong please try again later",
                    Gravity.BOTTOM, 1000)
        }else{
            KToast.warningToast(this, "No network connection",
                    Gravity.BOTTOM, 1000)
        }
    }

    /**
     * Checks Play Services availability. On success it reports RESULT_OK under
     * RQS_GooglePlayServices, which keeps the activity open.
     */
    private fun startRegistrationService() {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this)
        if (resultCode == ConnectionResult.SUCCESS) {
            onActivityResult(RQS_GooglePlayServices, Activity.RESULT_OK, null)
        } else {
            // The || short-circuits, so the dialog is tried only for user-resolvable errors. The
            // toast appears when the error cannot be resolved or no dialog could be shown.
            if (!googleApiAvailability.isUserResolvableError(resultCode) ||
                    !googleApiAvailability.showErrorDialogFragment(this, resultCode, RQS_GooglePlayServices)) {
                Toast.makeText(this, googleApiAvailability.getErrorString(resultCode), Toast.LENGTH_LONG).show()
            }
        }
    }

    override protected fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code closes the activity. A matching code, whatever its resultCode,
        // does nothing.
        if (requestCode != RQS_GooglePlayServices) finish()
    }
}
