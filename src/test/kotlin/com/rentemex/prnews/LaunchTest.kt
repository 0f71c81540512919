/*
 * Drives the app's launch path under Robolectric: the splash asks for the dangerous permissions,
 * stores a location fix in preferences and then opens the language screen or the dashboard. The
 * later tests cover the language choice, the double-back exit, the no-network dialog and the
 * preference store. The permission definitions registered in the @Before method come first,
 * because the grants and requests below are checked against them. The shadow LocationManager picks
 * the branch through the GPS provider's state, and simulateLocation delivers the fix. idleFor
 * advances virtual time, so the splash delay and the back-press window pass without real waiting.
 */
package com.rentemex.prnews

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.rentemex.prnews.activity.ChoseLanguageActivity
import com.rentemex.prnews.activity.DashBoardActiivity
import com.rentemex.prnews.activity.SplashActivity
import com.rentemex.prnews.utils.GPSEnableActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Launch, language, leaving, no network and stored preferences; the first test is also the start command (README). */
class LaunchTest : AppTest() {

    /**
     * Read through a getter on every use, so each test sees the application of its own run rather
     * than one captured when the class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val locationManager get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * These are the runtime permissions that grantAll hands out together. Membership in this array
     * also decides which definitions below get PROTECTION_DANGEROUS.
     */
    private val dangerous = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Before
    fun definePlatformPermissions() {
        // the host's part: Robolectric knows no platform permission definitions
        for (name in dangerous + Manifest.permission.INTERNET + Manifest.permission.ACCESS_NETWORK_STATE) {
            // Each name gets a PermissionInfo in the shadow package manager. INTERNET and
            // ACCESS_NETWORK_STATE are defined as normal, so only the five dangerous names need a
            // runtime grant.
            shadowOf(app.packageManager).addPermissionInfo(PermissionInfo().apply {
                this.name = name
                protectionLevel = if (name in dangerous) PermissionInfo.PROTECTION_DANGEROUS else PermissionInfo.PROTECTION_NORMAL
            })
        }
    }

    /**
     * Resolves the launcher intent from the manifest instead of naming the splash, so the test
     * follows the same path as a tap on the icon. The !! throws if the package declares no
     * launcher entry.
     */
    private fun launch(): SplashActivity =
        open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /**
     * Marks the five dangerous permissions as held by the shadow application. It does not call any
     * activity's result callback; the tests call onRequestPermissionsResult themselves where it is
     * needed.
     */
    private fun grantAll() = shadowOf(app).grantPermissions(*dangerous)

    /**
     * A fixed GPS fix. The tests compare the stored strings "28.6139" and "77.209", so these
     * values must print back unchanged.
     */
    private fun fix() = Location(LocationManager.GPS_PROVIDER).apply { latitude = 28.6139; longitude = 77.209 }

    @Test
    fun launcherAsksForPermissionsStoresTheFixAndOpensTheLanguageScreen() {
        // With GPS on, the splash does not start GPSEnableActivity; that branch is covered by the
        // next test.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val splash = launch()
        printScreen(splash)
        // The request must carry code 122, which is passed back unchanged below. It must ask for
        // location and camera but not INTERNET, which is defined as normal above.
        val request = shadowOf(splash).lastRequestedPermission
        assertEquals(122, request.requestCode)
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        assertTrue(request.requestedPermissions.contains(Manifest.permission.CAMERA))
        assertTrue(!request.requestedPermissions.contains(Manifest.permission.INTERNET))

        grantAll()
        // The grants are recorded first with grantAll and then reported through the callback, one
        // PERMISSION_GRANTED for each requested name.
        splash.onRequestPermissionsResult(122, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // The fix is delivered only after the grant. 100 ms of idle time lets the listener write
        // both coordinates to preferences as strings.
        shadowOf(locationManager).simulateLocation(fix())
        idleFor(100)
        assertEquals("28.6139", prefs.getString(Constants.KEY_LAT_PREF))
        assertEquals("77.209", prefs.getString(Constants.KEY_LONG_PREF))

        // 3000 ms passes the splash delay. follow then takes the screen the splash started, and
        // the splash must be finishing so that back does not return to it.
        idleFor(3000)
        val language: ChoseLanguageActivity = follow()
        assertTrue(splash.isFinishing)
        printScreen(language)
        // The language screen's visible text is exactly the two language labels, in this order.
        assertEquals(listOf("English", "हिन्दी"), visibleText(language.window.decorView))
    }

    @Test
    fun gpsOffOpensTheGpsScreenAndTheFixIsFetchedWhenItReturns() {
        // Permissions are granted before launch and GPS is off, so the splash starts
        // GPSEnableActivity for a result under REQUEST_CODE_ASK_GPS.
        grantAll()
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val splash = launch()
        val gpsIntent = shadowOf(splash).nextStartedActivityForResult
        assertEquals(GPSEnableActivity::class.java.name, gpsIntent.intent.component!!.className)
        assertEquals(Constants.REQUEST_CODE_ASK_GPS, gpsIntent.requestCode)

        // Opens the GPS screen from the captured intent. That screen in turn starts the location
        // settings screen for a result.
        val gps: GPSEnableActivity = open(gpsIntent.intent)
        // The result is dropped. The final assertion expects only the language screen, so the
        // screens started before this point must not be counted there.
        startedScreens()
        val settings = shadowOf(gps).nextStartedActivityForResult
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)
        // GPS is switched on while settings is open. Settings answers RESULT_CANCELED, and the GPS
        // screen still finishes on that answer.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(gps).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertTrue(gps.isFinishing)

        // The GPS screen's OK returns to the splash, which then takes the fix. After 3000 ms the
        // coordinates are stored and the splash moves on.
        shadowOf(splash).receiveResult(gpsIntent.intent, Activity.RESULT_OK, null)
        shadowOf(locationManager).simulateLocation(fix())
        idleFor(3000)
        assertEquals("28.6139", prefs.getString(Constants.KEY_LAT_PREF))
        // the language screen follows, not the GPS screen again
        assertEquals(listOf(ChoseLanguageActivity::class.java.name), startedScreens())
    }

    @Test
    fun launchBranches() {
        // a denied permission leaves the splash waiting
        val denied = launch()
        val request = shadowOf(denied).lastRequestedPermission
        // Every requested name is denied. After 4000 ms, longer than the 3000 ms the granted path
        // needs, no screen has been started.
        denied.onRequestPermissionsResult(122, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idleFor(4000)
        assertEquals(emptyList<String>(), startedScreens())

        // a failed fix shows its error and goes on
        grantAll()
        // GPS stays off and the GPS screen answers OK anyway, so getting the fix fails and its
        // error appears as a toast. After 3000 ms the splash still opens the language screen,
        // after the GPS screen it had started.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val noFix = launch()
        val gpsIntent = shadowOf(noFix).nextStartedActivityForResult.intent
        shadowOf(noFix).receiveResult(gpsIntent, Activity.RESULT_OK, null)
        assertEquals("No location provider is enabled", lastToast())
        idleFor(3000)
        assertEquals(listOf(GPSEnableActivity::class.java.name, ChoseLanguageActivity::class.java.name), startedScreens())

        // a stored location and language go straight to the dashboard
        prefs.putString(Constants.KEY_LAT_PREF, "28.6")
        // Only the latitude and the language are put here. With both stored, the splash skips the
        // language screen and opens the dashboard.
        prefs.putString(Constants.KEY_LANGAUGE, "en")
        // The returned splash is not needed; only the started screen is checked.
        launch()
        idleFor(3000)
        assertEquals(listOf(DashBoardActiivity::class.java.name), startedScreens())
    }

    @Test
    fun chosenLanguageOpensTheDashboardWithItsTitle() {
        // Tapping Hindi stores "hi" and finishes the language screen. The dashboard that follows
        // shows its toolbar title in Hindi.
        val language: ChoseLanguageActivity = open()
        language.findViewById<View>(R.id.tvHindi).performClick()
        assertEquals("hi", prefs.getString(Constants.KEY_LANGAUGE))
        assertTrue(language.isFinishing)
        val hindi: DashBoardActiivity = follow()
        assertEquals("मुखपृष्ठ", hindi.findViewById<TextView>(R.id.toolbar_title).text)

        // A second language screen in the same test switches to English. This shows the stored key
        // is overwritten each time a language is picked.
        val again: ChoseLanguageActivity = open()
        again.findViewById<View>(R.id.tvEnglish).performClick()
        assertEquals("en", prefs.getString(Constants.KEY_LANGAUGE))
        val english: DashBoardActiivity = follow()
        assertEquals("Home", english.findViewById<TextView>(R.id.toolbar_title).text)
    }

    @Test
    fun backTwiceWithinTwoSecondsLeavesTheDashboard() {
        // English is stored so the exit hint is matched in English.
        prefs.putString(Constants.KEY_LANGAUGE, "en")
        val dashboard: DashBoardActiivity = open()
        // The first back press only shows the hint; the screen stays open.
        dashboard.onBackPressed()
        idleFor(100)
        assertTrue(visibleText(dashboard.window.decorView).contains("Press back again to exit"))
        assertFalse(dashboard.isFinishing)

        // 2100 ms passes the two-second window, so this press counts as a first press again and
        // shows the hint once more. The next press comes with no time advanced, falls inside the
        // window and finishes the screen.
        idleFor(2100)
        dashboard.onBackPressed()
        idleFor(100)
        assertTrue(visibleText(dashboard.window.decorView).contains("Press back again to exit"))
        assertFalse(dashboard.isFinishing)
        dashboard.onBackPressed()
        assertTrue(dashboard.isFinishing)
    }

    @Test
    fun lostConnectionShowsTheNoNetworkDialogWhoseOkClosesTheScreen() {
        val screen: ChoseLanguageActivity = open()
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // The shadow's default network is still active here, so the broadcast must show no dialog.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idleFor(100)
        assertNull(ShadowDialog.getLatestDialog())

        // With no active network, two broadcasts in a row still leave only one dialog showing, so
        // a repeated loss does not stack dialogs.
        connectivity.setActiveNetworkInfo(null)
        repeat(2) {
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            idleFor(100)
        }
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(listOf("No Internet Connection", "Please check your network connection and try again.", "Ok"),
            visibleText(dialog.window!!.decorView))
        // The dialog's positive button finishes the screen underneath it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(100)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun preferencesReadBackWithDefaultsAndFlashResetsTheUsersKeys() {
        // Defaults read back before anything is stored: an empty string for a string, -1 for an
        // int and true for the location flag.
        assertEquals("", prefs.getString(Constants.KEY_USER_ID_PREF))
        assertEquals(-1, prefs.getInt("count"))
        assertTrue(prefs.getBooleanLocation(Constants.IS_GET_DATA_USING_LATLONG))
        prefs.putString(Constants.KEY_USER_ID_PREF, "7")
        prefs.putString(Constants.KEY_USER_NAME, "Asha")
        prefs.putString(Constants.KEY_LAT_PREF, "28.6")
        prefs.putString(Constants.KEY_LANGAUGE, "hi")
        prefs.putInt("count", 3)
        prefs.putBoolean(Constants.IS_GET_DATA_USING_LATLONG, false)
        assertEquals("7", prefs.getString(Constants.KEY_USER_ID_PREF))
        assertEquals(3, prefs.getInt("count"))
        assertFalse(prefs.getBooleanLocation(Constants.IS_GET_DATA_USING_LATLONG))

        // flashWholePreferences clears the user id, the user name and the latitude, and resets the
        // location flag to true. It keeps the chosen language and the "count" key.
        prefs.flashWholePreferences(app)
        assertEquals("", prefs.getString(Constants.KEY_USER_ID_PREF))
        assertEquals("", prefs.getString(Constants.KEY_USER_NAME))
        assertEquals("", prefs.getString(Constants.KEY_LAT_PREF))
        assertTrue(prefs.getBooleanLocation(Constants.IS_GET_DATA_USING_LATLONG))
        assertEquals("hi", prefs.getString(Constants.KEY_LANGAUGE))
        assertEquals(3, prefs.getInt("count"))
    }
}
