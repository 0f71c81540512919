/*
 * Adapter that inflates single_shop_by_category_layout for each row of a RecyclerView. It holds no
 * data list. The row count is fixed rather than taken from data.
 */
package com.rentemex.prnews.adapter

import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.rentemex.prnews.R

class LatestProductAdapter(private val context: FragmentActivity?) : RecyclerView.Adapter<LatestProductAdapter.MySingleViewHolder>() {
    var count: Int = 0


    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MySingleViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.single_shop_by_category_layout, viewGroup, false)
        return MySingleViewHolder(view)
    }

    override fun onBindViewHolder(mySingleViewHolder: MySingleViewHolder, position: Int) {
        mySingleViewHolder.onBindData(position)
    }

    /**
     * The count does not depend on any input, so the list always shows nine rows.
     */
    override fun getItemCount(): Int {

        return 9
    }

    /**
     * The holder only wraps the inflated row view.
     */
    inner class MySingleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var viewPager: ViewPager? = null
        private var searchLayout: LinearLayout? = null

        fun onBindData(position: Int) {

        }

    }
}
