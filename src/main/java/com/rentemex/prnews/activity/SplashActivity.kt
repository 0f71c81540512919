/*
 * Runs the startup sequence: permissions first, then a location if none is saved, then the next
 * screen. CustomAppPermission reports through onSuccess. Without saved coordinates, a fix is
 * fetched directly when GPS is on; otherwise GPSEnableActivity is opened first and the fetch
 * starts when it returns. Every path that reaches openNextScreen waits three seconds. It then
 * opens ChoseLanguageActivity or the dashboard, depending on whether a language is saved.
 */
package com.rentemex.prnews.activity

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View

import com.rentemex.prnews.Constants
import com.rentemex.prnews.PreferenceStore
import com.rentemex.prnews.R
import com.rentemex.prnews.utils.BaseActivity
import com.rentemex.prnews.utils.CustomAppPermission
import com.rentemex.prnews.utils.FetchLocationClass
import com.rentemex.prnews.utils.GPSEnableActivity
import com.rentemex.prnews.utils.OnLocationReceivedListener
import com.rentemex.prnews.utils.SyncAllPermissionsCallback

class SplashActivity : BaseActivity(),OnLocationReceivedListener,SyncAllPermissionsCallback {

    /**
     * Its reference keeps the location request reachable; the result comes back through
     * onLocationFetch.
     */
    private var fetchingLocationClass:FetchLocationClass? = null
    private lateinit var customAppPermission: CustomAppPermission
    override fun initializations() {

    }

    override fun handleListener() {
    }

    override fun getIds() {
    }
    override fun onClick(v: View?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Starts the permission check, whose outcome arrives in onSuccess.
        customAppPermission = CustomAppPermission(this)
        customAppPermission.init(this,this,this)

    }


    /**
     * A false result leaves the splash showing with no navigation.
     */
    override fun onSuccess(isSuccess: Boolean) {
        if (isSuccess)
        {
            // An empty saved latitude means no location has been stored yet.
            if (PreferenceStore.getPreference(this).getString(Constants.KEY_LAT_PREF).length == 0)
            {
                if (checkGps(this@SplashActivity))
                {
                    showProgress("Fetching Location...")
                    fetchingLocationClass = FetchLocationClass(this)
                }
                else
                {
                    // Asks the user to turn on GPS; onActivityResult starts the fetch when this
                    // returns.
                    startActivityForResult(Intent(applicationContext,GPSEnableActivity::class.java),Constants.REQUEST_CODE_ASK_GPS)
                }
            }
            else
            {
                openNextScreen()
            }
        }
    }


    /**
     * Saves the coordinates as strings when present and shows the error otherwise. Either way, the
     * next screen opens, so a failed fetch does not block startup.
     */
    override fun onLocationFetch(location: Location?, error: String?) {
        Log.d("HonLocationFetch_?????","" + location?.latitude + "  " + location?.longitude)
        hideProgress()
        if (location == null)
        {
            showToast("" + error)
        }
        else
        {
            PreferenceStore.getPreference(this).putString(Constants.KEY_LAT_PREF,""+location.latitude)
            PreferenceStore.getPreference(this).putString(Constants.KEY_LONG_PREF,""+location.longitude)
        }
        openNextScreen()
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CustomAppPermission.REQUEST_CODE)
        {
            customAppPermission.addPermissionsManifest(permissions,grantResults)
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Starts the fetch whatever the resultCode, so a user who left GPS off still reaches
        // onLocationFetch.
        if (requestCode == Constants.REQUEST_CODE_ASK_GPS)
        {

            showProgress("Fetching Location....")
            fetchingLocationClass = FetchLocationClass(this)
        }
        else
        {
            startActivityForResult(Intent(applicationContext,GPSEnableActivity::class.java),Constants.REQUEST_CODE_ASK_GPS)
        }

    }


    /**
     * Waits 3000 ms, then opens the next screen and finishes the splash.
     */
    private fun openNextScreen() {
        Handler().postDelayed(object : Runnable {
            override fun run() {
                // An empty saved language sends the user to choose one first; any saved value goes
                // straight to the dashboard.
                if (PreferenceStore.getPreference(this@SplashActivity).getString(Constants.KEY_LANGAUGE) == "") {
                    var intent = Intent(this@SplashActivity, ChoseLanguageActivity::class.java)
                    startActivity(intent)
                    overridePendingTransition(R.anim.anim_for_stay, R.anim.enter_anim)
                    finish()
                } else {
                    var intent = Intent(this@SplashActivity, DashBoardActiivity::class.java)
                    startActivity(intent)
                    overridePendingTransition(R.anim.anim_for_stay, R.anim.enter_anim)
                    finish()
                }
            }
        }, 3000);
    }

    /**
     * Only the GPS provider is checked; network location does not count.
     */
    private fun checkGps(splashActivity: SplashActivity): Boolean {
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return false;
        }
        return true
    }


}
