/*
 * One-shot location lookup that reports through the context it is given. That context must
 * implement OnLocationReceivedListener, or the cast throws ClassCastException while the object is
 * being built. All work happens in init: GPS is chosen when enabled, otherwise the network
 * provider, and a single update is requested. The fix, or an error string, arrives later on the
 * main looper. The no-provider error arrives synchronously, during construction.
 */
package com.rentemex.prnews.utils

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper

/**
 * Asks the LocationManager for one fix for the given screen, which gets it through
 * OnLocationReceivedListener; without a provider or the permission it gets the reason instead.
 */
class FetchLocationClass(context: Context) {

    private val listener = context as OnLocationReceivedListener

    init {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The list order sets the preference: GPS is tried before the network provider.
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { manager.isProviderEnabled(it) }
        if (provider == null) {
            listener.onLocationFetch(null, "No location provider is enabled")
        } else {
            try {
                // Delivery on the main looper means onLocationFetch runs on the UI thread,
                // whichever thread builds the object.
                manager.requestSingleUpdate(provider, object : LocationListener {
                    override fun onLocationChanged(location: Location) {
                        listener.onLocationFetch(location, null)
                    }

                    // Status and provider changes are ignored, so if the provider is switched off
                    // before a fix arrives, no callback comes at all.
                    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

                    override fun onProviderEnabled(provider: String) {}

                    override fun onProviderDisabled(provider: String) {}
                }, Looper.getMainLooper())
            } catch (e: SecurityException) {
                listener.onLocationFetch(null, "Location permission is not granted")
            }
        }
    }
}
