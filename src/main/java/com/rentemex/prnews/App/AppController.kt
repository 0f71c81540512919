/*
 * Application subclass that stores itself in a companion field when created, so other code can
 * reach it through getInstance, and lends out a single Volley request queue built from the
 * application context. Each request given to addToRequestQueue is tagged with this class's simple
 * name and then queued. setConnectivityListener only forwards the listener to
 * ConnectivityReceiverNetwork. getInstance returns null until onCreate has run.
 */
package com.rentemex.prnews.App

import android.app.Application

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.rentemex.prnews.Constants
import com.rentemex.prnews.service.ConnectivityReceiverNetwork

class AppController : Application(), Constants {

    override fun onCreate() {
        super.onCreate()
        // Runs before any activity is created, so callers using getInstance()?. reach a live
        // instance rather than skipping their work.
        instance = this
    }

    // Created lazily on first use and reused for later requests
    var requestQueue: RequestQueue? = null
        get() {
            if (field == null) {
                field = Volley.newRequestQueue(applicationContext)
            }
            return field
        }
        private set

    fun <T> addToRequestQueue(request: Request<T>) {
        // Every request gets the same tag, so all of them can be cancelled together through the
        // queue's tag-based cancel.
        request.tag = TAG
        if (requestQueue != null) {
            requestQueue!!.add(request)
        }
    }

    fun setConnectivityListener(listener: ConnectivityReceiverNetwork.ConnectivityReceiverListener) {
        ConnectivityReceiverNetwork.setConnectivityReceiverListener(listener)
    }

    companion object {

        private val TAG = AppController::class.java.simpleName
        private var instance: AppController? = null

        private fun setInstance(instance: AppController) {
            AppController.instance = instance
        }

        @Synchronized
        fun getInstance(): AppController? {
            return instance
        }
    }
}
