/*
 * Callback that FetchLocationClass calls once per lookup, with exactly one of its two arguments
 * non-null.
 */
package com.rentemex.prnews.utils

import android.location.Location

/**
 * Gets the fetched location, or null with the reason in error.
 */
interface OnLocationReceivedListener {

    fun onLocationFetch(location: Location?, error: String?)
}
