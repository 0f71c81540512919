/*
 * Empty fragment that only declares a callback through which a host receives a Uri.
 */
package com.rentemex.prnews.fragments

import android.net.Uri
import android.support.v4.app.Fragment

class ProductAllFragment : Fragment() {

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
}
