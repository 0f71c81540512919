/*
 * Abstract screen base that ties the view-setup hooks to setContentView and a connectivity
 * receiver to the resumed state. Subclasses supply the three hooks and onClick. Only the layout-id
 * overload of setContentView runs the hooks. The receiver is registered in onResume and removed in
 * onPause, so connectivity changes reach onNetworkConnectionChanged only while the screen is in
 * front.
 */
package com.rentemex.prnews.utils

import android.content.IntentFilter
import android.net.ConnectivityManager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast

import com.rentemex.prnews.App.AppController
import com.rentemex.prnews.MyProgressDialog
import com.rentemex.prnews.NoNetworkConnDialog
import com.rentemex.prnews.service.ConnectivityReceiverNetwork

/**
 * Base of the app's screens: right after setContentView it runs getIds(), initializations() and
 * handleListener(), in that order. While resumed it listens for connectivity changes and shows
 * NoNetworkConnDialog when the connection drops.
 */
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener,
    ConnectivityReceiverNetwork.ConnectivityReceiverListener {

    /**
     * One receiver per screen, reused across resume cycles, so that unregisterReceiver is given
     * the same instance that was registered.
     */
    private val connectivityReceiver = ConnectivityReceiverNetwork()

    abstract fun getIds()

    abstract fun handleListener()

    abstract fun initializations()

    abstract override fun onClick(v: View?)

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // getIds runs first so that initializations and handleListener find the views already
        // looked up.
        getIds()
        initializations()
        handleListener()
    }

    override fun onResume() {
        super.onResume()
        registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        // The screen also registers itself as AppController's connectivity listener. When
        // getInstance gives null, this step is skipped.
        AppController.getInstance()?.setConnectivityListener(this)
    }

    override fun onPause() {
        super.onPause()
        // This must pair with the registration in onResume, because unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        unregisterReceiver(connectivityReceiver)
    }

    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        // Only a lost connection is acted on; regaining the connection shows nothing.
        if (!isConnected) {
            NoNetworkConnDialog.showErrorDialog(this)
        }
    }

    fun showProgress(message: String) {
        MyProgressDialog.showPDialog(this)
    }

    fun hideProgress() {
        MyProgressDialog.hidePDialog()
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
