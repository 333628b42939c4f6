/*
 * Checks that a fresh launch with no stored credentials shows the splash with the app name, then,
 * after its delay, only the pre-login screen's three buttons.
 */
package tech.britebex.b4u

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tech.britebex.b4u.activity.StartActivity

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun withoutStoredCredentialsTheSplashLeadsToThePreLoginScreen() {
        val start = launch()
        assertEquals(StartActivity::class.java, start.javaClass)
        assertTrue(texts(start).contains("B4U"))
        passSplash()
        assertEquals(listOf("Login", "Track ticket", "Create issue"), texts(start))
    }
}
