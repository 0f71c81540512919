/*
 * Lists the category names held in the first CategoryListData of categoryLists and opens
 * CategoryListActivity for the tapped one. Both the count and the binding look only at
 * categoryLists[0].categoryList, so later entries of categoryLists are ignored. The tapped
 * category's id always goes under CAT_ID, and the video category also gets TYPE set to VIDEO.
 */
package com.rentemex.prnews.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rentemex.prnews.R
import com.rentemex.prnews.activity.CategoryListActivity
import com.rentemex.prnews.model.CategoryListData
import java.util.ArrayList

class RightSideCategoryListAdapter(
    val context: Context,
    val categoryLists: ArrayList<CategoryListData>
) :
    RecyclerView.Adapter<RightSideCategoryListAdapter.MySingleViewHolder>() {
    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RightSideCategoryListAdapter.MySingleViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.single_right_layout_notificaton_list, viewGroup, false)

        return MySingleViewHolder(view)


    }

    override fun onBindViewHolder(
        mySingleViewHolder: RightSideCategoryListAdapter.MySingleViewHolder,
        position: Int
    ) {
        mySingleViewHolder.onBindData(position)

    }

    override fun getItemCount(): Int {
        // An empty categoryLists makes this throw IndexOutOfBoundsException instead of returning
        // zero.
        return categoryLists[0].categoryList.size
    }

    inner class MySingleViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Found once when the holder is created and reused across every rebind.
         */
        val catTitle: TextView = itemView.findViewById(R.id.catTitle) as TextView

        fun onBindData(position: Int) {
            // position indexes the inner categoryList, the same list whose size getItemCount
            // returns.
            catTitle.text = categoryLists[0].categoryList[position].categoryName
            itemView.setOnClickListener {
                // Category 196 holds videos
                if (categoryLists[0].categoryList[position].categoryId.equals("196")) {
                    val intent = Intent(context, CategoryListActivity::class.java)
                    intent.putExtra("TYPE", "VIDEO")
                    intent.putExtra("CAT_ID", categoryLists[0].categoryList[position].categoryId)
                    context.startActivity(intent)
                } else {
                    // Other categories get no TYPE extra, so CategoryListActivity receives only
                    // CAT_ID.
                    val intent = Intent(
                        context,
                        CategoryListActivity::class.java
                    )
                    intent.putExtra("CAT_ID", categoryLists[0].categoryList[position].categoryId)
                    context.startActivity(intent)
                }
            }
        }
    }
}
