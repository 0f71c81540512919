/*
 * Adapts a list of category entries into rows of a RecyclerView, one title per row, and reports
 * which category was tapped. Rows, count and click ids all come from the first CategoryListData in
 * categoryLists, so that list must not be empty. A listener set through setClickListenerArv or
 * onItemClick gets the id of the tapped category.
 */
package com.rentemex.prnews.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rentemex.prnews.R
import com.rentemex.prnews.model.CategoryListData
import java.util.ArrayList

class VideoCatAdapter(private val context: Context, val categoryLists:ArrayList<CategoryListData>) :RecyclerView.Adapter<VideoCatAdapter.MySingleViewHolder>() {
    var onItemClick : OnItemClick? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, p1: Int): VideoCatAdapter.MySingleViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.video_cat_layout, viewGroup, false)
        return MySingleViewHolder(view)
    }

    override fun onBindViewHolder(mySingleViewHolder: VideoCatAdapter.MySingleViewHolder, position: Int) {
        mySingleViewHolder.onBindData(position)
    }
    fun setClickListenerArv(clickListener: OnItemClick)
    {
        this.onItemClick = clickListener
    }

    inner class MySingleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        val catTitle: TextView = itemView.findViewById(R.id.catTitle) as TextView
        fun onBindData(position: Int)
        {
            // The position given at bind time picks both the title and the id, e.g. position 2
            // shows the third category of the first entry.
            catTitle.text=categoryLists[0].categoryList[position].categoryName
            // With no listener set, taps on a row do nothing.
            itemView.setOnClickListener {
                if(this@VideoCatAdapter.onItemClick!=null)
                    this@VideoCatAdapter.onItemClick?.onCatClick(categoryLists[0].categoryList[position].categoryId)
            }
        }

    }

    interface OnItemClick {
        fun onCatClick(categoryId: String?)
    }

    /**
     * Only the first entry counts, e.g. a first entry with 5 categories gives 5 rows whatever the
     * later entries hold.
     */
    override fun getItemCount(): Int {
        return categoryLists[0].categoryList.size
    }
}
