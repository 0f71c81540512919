/*
 * Shows one non-cancelable alert saying there is no network connection. The builder and the shown
 * dialog are kept in the object so that each new show first dismisses the previous alert.
 */
package com.rentemex.prnews

import android.app.Activity
import android.support.v7.app.AlertDialog

object NoNetworkConnDialog {

    private var pDialog: AlertDialog.Builder? = null
    private var shownDialog: AlertDialog? = null

    fun showErrorDialog(context : Activity) {
        try {
            hideErrorDialog()
            pDialog = null
            pDialog = AlertDialog.Builder(context)

            pDialog!!.setTitle(R.string.network_title)
            pDialog!!.setMessage(R.string.network_message)
            pDialog!!.setCancelable(false)

            // Pressing Ok closes the whole Activity that showed the alert, not just the dialog.
            pDialog!!.setPositiveButton("Ok") { _, _ ->
                context.finish()
            }

            shownDialog = pDialog!!.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun hideErrorDialog() {

        try {

            if(pDialog != null) {

                shownDialog?.dismiss()
                shownDialog = null
            }
        } catch (e: Exception) {

        }

    }

}
