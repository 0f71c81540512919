/*
 * Vertical adapter whose rows are the sections of the first HomeListDataNews entry; other entries
 * are never read. Each row sets the section's type as its title and fills a horizontal
 * RecyclerView through a fresh HorizantelListNews built over that section's subhomelist.
 */
package com.rentemex.prnews.adapter

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rentemex.prnews.R
import com.rentemex.prnews.model.HomeListDataNews

class LiveListAdapter(private val context: FragmentActivity?, private val homeListDataArray: ArrayList<HomeListDataNews>) : RecyclerView.Adapter<LiveListAdapter.MySingleViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MySingleViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.single_live_news_layout, viewGroup, false)
        return MySingleViewHolder(view)
    }

    override fun onBindViewHolder(mySingleViewHolder: MySingleViewHolder, position: Int) {
        mySingleViewHolder.onBindData(position)
    }

    override fun getItemCount(): Int {

        // An empty outer list gives zero rows, so get(0) is never reached on it.
        if (homeListDataArray.size == 0) {

            return 0

        } else {
            // For example, one outer entry whose homelist holds three sections gives three rows.
            return homeListDataArray.get(0).homelist.size
        }
    }

    inner class MySingleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var ivListTitle: ImageView? = null
        private lateinit var tvListTitle: TextView
        private lateinit var recyclerView: RecyclerView
        private lateinit var titleLayout: LinearLayout

        fun onBindData(position: Int) {

            // Views are looked up on every bind, because the holder keeps no state from creation.
            recyclerView = itemView.findViewById(R.id.recyclerView) as RecyclerView

            titleLayout = itemView.findViewById(R.id.titleLayout) as LinearLayout
            tvListTitle = itemView.findViewById(R.id.tvListTitle) as TextView
            tvListTitle.text = homeListDataArray.get(0).homelist.get(position).type

            // Visibility is set on every bind, so a recycled row never keeps a hidden title.
            titleLayout.visibility = View.VISIBLE

            // Each bind replaces the nested layout manager and adapter, so a recycled row shows
            // only its current section's items.
            recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.adapter = HorizantelListNews(context, homeListDataArray.get(0).homelist.get(position).subhomelist)


        }


    }
}
