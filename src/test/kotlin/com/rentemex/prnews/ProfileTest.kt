/*
 * Covers logging in with a Google account, both on the profile screen and in AccountFragment. A
 * click on the login view starts an account picker for a result, and the test feeds back the
 * picker's answer. The screen then sends that answer to the portal and stores the returned user in
 * preferences. Every test first stores a known place, which the screens show as the address. After
 * a login, the login view is hidden, the stored name and e-mail are shown, and the language screen
 * is opened.
 */
package com.rentemex.prnews

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.rentemex.prnews.activity.ChoseLanguageActivity
import com.rentemex.prnews.activity.DashBoardActiivity
import com.rentemex.prnews.activity.FragmentScreenActivity
import com.rentemex.prnews.activity.ProfileScreenActivity
import com.rentemex.prnews.fragments.AccountFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Profile and login with Google, on the profile screen and in AccountFragment. */
class ProfileTest : AppTest() {

    /**
     * Runs before each test, so the address fields have a stored place to show.
     */
    @Before
    fun storeLocation() = storeKnownPlace()

    /** The account picker's answer, naming the chosen account. */
    private fun picked(name: String) = Intent()
        .putExtra(AccountManager.KEY_ACCOUNT_NAME, name)
        .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google")
        .putExtra("displayName", "Asha Rao")

    /**
     * The answer is fed back with the request's own intent. A null answer is sent as
     * RESULT_CANCELED with no data, and any other answer as RESULT_OK.
     */
    private fun signIn(screen: Activity, answer: Intent?) {
        screen.findViewById<View>(R.id.loginWithGoogle).performClick()
        val picker = shadowOf(screen).nextStartedActivityForResult.intent
        shadowOf(screen).receiveResult(picker, if (answer == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, answer)
    }

    @Test
    fun profileShowsTheAddressAndLoginStoresTheUser() {
        val profile: ProfileScreenActivity = open()
        // The address from the stored place is also written under KEY_ADDRESS. The name layout
        // stays hidden until someone has logged in.
        assertEquals("Janpath, New Delhi\n", profile.findViewById<TextView>(R.id.tvAddress).text)
        assertEquals("Janpath, New Delhi\n", prefs.getString(Constants.KEY_ADDRESS))
        assertEquals(View.GONE, profile.findViewById<View>(R.id.nameLayout).visibility)

        signIn(profile, picked("asha.rao@example.com"))
        // The portal creates the user on login, and the stored id must be the one the portal
        // assigned to that e-mail.
        waitFor("the login") { prefs.getString(Constants.KEY_USER_ID_PREF) != "" }
        val user = portal.users["asha.rao@example.com"]!!
        assertEquals(user.id, prefs.getString(Constants.KEY_USER_ID_PREF))
        assertEquals("Asha Rao", prefs.getString(Constants.KEY_USER_NAME))
        assertEquals("asha.rao@example.com", prefs.getString(Constants.KEY_EMAIL))
        assertEquals(listOf(ChoseLanguageActivity::class.java.name), startedScreens())

        // A profile opened after login hides the login view and shows the stored user. Its back
        // view opens the dashboard and finishes the screen.
        val loggedIn: ProfileScreenActivity = open()
        assertEquals(View.GONE, loggedIn.findViewById<View>(R.id.loginLayout).visibility)
        assertEquals("Asha Rao", loggedIn.findViewById<TextView>(R.id.tvUserName).text)
        assertEquals("asha.rao@example.com", loggedIn.findViewById<TextView>(R.id.tvEmail).text)
        loggedIn.findViewById<View>(R.id.icBack).performClick()
        assertEquals(listOf(DashBoardActiivity::class.java.name), startedScreens())
        assertTrue(loggedIn.isFinishing)
    }

    @Test
    fun cancelledSignInAndFailureAnswers() {
        val profile: ProfileScreenActivity = open()
        // Counting the portal's users before the sign-in lets the test show that a cancelled pick
        // adds none and shows no toast.
        val users = portal.users.size
        signIn(profile, null)
        idleFor(500)
        assertEquals(users, portal.users.size)
        assertNull(lastToast())

        // an account without an e-mail address: login.php answers Failure
        signIn(profile, picked("asha"))
        waitFor("the failure") { lastToast() == "An e-mail address is needed to log in" }
        // On a Failure answer, no user id is stored and the portal gains no user.
        assertEquals("", prefs.getString(Constants.KEY_USER_ID_PREF))
        assertEquals(users, portal.users.size)
    }

    @Test
    fun accountFragmentLogsInTheSameWay() {
        // TYPE NONE gives a host screen with a container, into which the fragment is placed by
        // hand.
        val host: FragmentScreenActivity = open(
            Intent(RuntimeEnvironment.getApplication(), FragmentScreenActivity::class.java).putExtra("TYPE", "NONE"))
        // a login answer that comes once the fragment has left changes nothing
        val left = AccountFragment.newInstance()
        host.supportFragmentManager.beginTransaction().replace(R.id.container, left).commitNow()
        signIn(host, picked("ravi.kumar@example.com"))
        // The fragment is removed before the answer arrives. waitForAnswers lets the login
        // complete, and the still-empty id shows the answer was ignored.
        host.supportFragmentManager.beginTransaction().remove(left).commitNow()
        waitForAnswers()
        assertEquals("", prefs.getString(Constants.KEY_USER_ID_PREF))

        // A fresh fragment shows the same address and hidden name layout as the profile screen,
        // and its login stores the id and opens the language screen.
        host.supportFragmentManager.beginTransaction().replace(R.id.container, AccountFragment.newInstance()).commitNow()
        assertEquals("Janpath, New Delhi\n", host.findViewById<TextView>(R.id.tvAddress).text)
        assertEquals(View.GONE, host.findViewById<View>(R.id.nameLayout).visibility)

        signIn(host, picked("ravi.kumar@example.com"))
        waitFor("the login") { prefs.getString(Constants.KEY_USER_ID_PREF) != "" }
        assertEquals(portal.users["ravi.kumar@example.com"]!!.id, prefs.getString(Constants.KEY_USER_ID_PREF))
        assertEquals(listOf(ChoseLanguageActivity::class.java.name), startedScreens())
    }
}
