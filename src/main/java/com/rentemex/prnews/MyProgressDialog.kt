/*
 * Shows a single app-wide progress spinner drawn from a custom layout on a transparent window.
 * Showing first hides any dialog already held, so at most one is tracked at a time, and exceptions
 * from showing or hiding are caught rather than passed to callers.
 */
package com.rentemex.prnews

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable

object MyProgressDialog   {

    private var pDialog: ProgressDialog? = null

    fun showPDialog(context:Context) {

        try {
            hidePDialog()
            pDialog = null
            pDialog = ProgressDialog(context)

            // With a transparent window background, only the custom layout's own drawing is
            // visible.
            pDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            pDialog!!.show()
            // The custom layout is set after show(), replacing the dialog's default content.
            pDialog!!.setContentView(R.layout.layout_custom_progress_dialog)
            // Back presses and outside taps won't close it; hidePDialog is the way to dismiss it.
            pDialog!!.setCancelable(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Does nothing when no dialog is held, and dismisses only if it is still on screen.
     */
    fun hidePDialog() {

        try {
            if (pDialog != null) {
                if (pDialog!!.isShowing) {
                    pDialog!!.dismiss()
                }
                // Hidden, it no longer holds on to the screen that showed it.
                pDialog = null
            }
        } catch (e: Exception) {

        }

    }

}
