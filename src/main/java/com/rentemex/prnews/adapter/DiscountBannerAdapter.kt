/*
 * Supplies a RecyclerView with exactly two rows, each inflated from
 * single_discount_banners_layout. Binding sets no data, so every row shows the layout as inflated
 * from its resource.
 */
package com.rentemex.prnews.adapter

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rentemex.prnews.R

class DiscountBannerAdapter(private val context: FragmentActivity?) : RecyclerView.Adapter<DiscountBannerAdapter.MySingleViewHolder>() {
    var  count:Int=0

    /**
     * Inflation uses the parent's context rather than the constructor's, so it works even when
     * that FragmentActivity is null.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MySingleViewHolder {
        return MySingleViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.single_discount_banners_layout, viewGroup, false)
        )
    }

    override fun onBindViewHolder(mySingleViewHolder: MySingleViewHolder, position: Int) {
        mySingleViewHolder.onBindData(position)
    }

    override fun getItemCount(): Int {
        // The row count is fixed at two and does not depend on any list.
        return 2
    }


    inner class MySingleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun onBindData(position: Int) {

        }
    }



}
