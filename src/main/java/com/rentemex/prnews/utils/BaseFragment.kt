/*
 * Fragment base that runs the subclass's view hooks once the view exists and adds progress helpers
 * that act through the hosting activity. Subclasses supply getIds, initializations, handleListener
 * and onClick.
 */
package com.rentemex.prnews.utils

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View

import com.rentemex.prnews.MyProgressDialog

/**
 * Base of the app's fragments: once the view exists it runs getIds(view), initializations() and
 * handleListener(), in that order.
 */
abstract class BaseFragment : Fragment(), View.OnClickListener {

    abstract fun getIds(view: View)

    abstract fun handleListener()

    abstract fun initializations()

    abstract override fun onClick(v: View?)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs on every view creation, so the hooks run again whenever the fragment's view is
        // recreated, for instance on return from the back stack.
        getIds(view)
        initializations()
        handleListener()
    }

    /**
     * Support Fragment 28 has no requireView(): the fragment's view, or IllegalStateException when
     * there is none.
     */
    fun requireView(): View {
        return view ?: throw IllegalStateException("Fragment $this has no view")
    }

    fun showProgress(message: String) {
        // activity!! throws NullPointerException when the fragment is not attached to an activity.
        MyProgressDialog.showPDialog(activity!!)
    }

    fun hideProgress() {
        MyProgressDialog.hidePDialog()
    }
}
