/*
 * Shows the app's name and the installed package's version name under a toolbar whose up arrow
 * closes the screen.
 */
package tech.britebex.b4u.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.TextView
import tech.britebex.b4u.R

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = "About"
        findViewById<TextView>(R.id.mAppName).text = getString(R.string.app_name)
        findViewById<TextView>(R.id.mVersion).text = "Version " + packageManager.getPackageInfo(packageName, 0).versionName
    }

    /**
     * Up just finishes this activity, returning to whatever screen lies beneath it in the back
     * stack; returning true marks the event handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
