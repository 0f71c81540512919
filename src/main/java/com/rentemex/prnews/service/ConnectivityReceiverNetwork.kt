/*
 * Broadcast receiver that turns each connectivity broadcast into a single connected-or-not flag
 * for one listener. The listener lives in the companion, so every receiver instance reports to the
 * same listener. A new registration replaces the previous listener, and with none set the result
 * is dropped.
 */
package com.rentemex.prnews.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * Tells the registered listener, on each connectivity change, whether the active network is
 * connected.
 */
class ConnectivityReceiverNetwork : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = manager.activeNetworkInfo
        // Having no active network counts as disconnected, the same as a network that exists but
        // is not connected.
        connectivityReceiverListener?.onNetworkConnectionChanged(activeNetwork != null && activeNetwork.isConnected)
    }

    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }

    companion object {
        /**
         * Held statically, so one listener serves every receiver instance until
         * setConnectivityReceiverListener replaces it.
         */
        private var connectivityReceiverListener: ConnectivityReceiverListener? = null

        fun setConnectivityReceiverListener(listener: ConnectivityReceiverListener) {
            connectivityReceiverListener = listener
        }
    }
}
