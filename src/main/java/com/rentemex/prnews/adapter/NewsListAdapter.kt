/*
 * Adapts a list of news entries to RecyclerView rows built from home_screen_news_list_layout.
 * onCreateViewHolder only inflates a row, and onBindViewHolder passes the position to the holder's
 * onBindData, which finds the views, loads the image with Picasso, fills title and date and sets
 * the tap handler. Every bind and tap reads allNewsList by index, so the list must still hold that
 * index then.
 */
package com.rentemex.prnews.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rentemex.prnews.R
import com.rentemex.prnews.activity.NewsDescriptionActivity
import com.rentemex.prnews.model.AllNewsListData
import com.squareup.picasso.Picasso
import java.util.ArrayList

/**
 * Shows one row per entry of allNewsList; tapping a row opens NewsDescriptionActivity with
 * that entry's post_id under the "ID" extra.
 */
class NewsListAdapter(val context: Context,val allNewsList: ArrayList<AllNewsListData>) :
    RecyclerView.Adapter<com.rentemex.prnews.adapter.NewsListAdapter.MySingleViewHolder>() {

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): com.rentemex.prnews.adapter.NewsListAdapter.MySingleViewHolder {
        // Passing the parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching to RecyclerView.
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.home_screen_news_list_layout, viewGroup, false)
        return MySingleViewHolder(
            view
        )
    }

    override fun onBindViewHolder(
        mySingleViewHolder: com.rentemex.prnews.adapter.NewsListAdapter.MySingleViewHolder,
        position: Int
    ) {
        mySingleViewHolder.onBindData(position)
    }

    override fun getItemCount(): Int {
        return allNewsList.size
    }

    inner class MySingleViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var ivNews: ImageView? = null
        var tvNewsTitle: TextView? = null
        var tvCountry: TextView? = null
        var tvTime: TextView? = null
        private lateinit var llContent: LinearLayout
        /**
         * Views are looked up on every bind rather than once per holder, so these fields stay null
         * until the first bind.
         */
        fun onBindData(position: Int) {
            ivNews = itemView.findViewById(R.id.ivNews) as ImageView
            tvNewsTitle = itemView.findViewById(R.id.tvNewsTitle) as TextView
            tvCountry = itemView.findViewById(R.id.tvCountry) as TextView
            tvTime = itemView.findViewById(R.id.tvTime) as TextView
            llContent = itemView.findViewById(R.id.llContent) as LinearLayout
            llContent.visibility = View.VISIBLE



            // Logging is switched on for the shared Picasso instance each time a row is bound.
            Picasso.get().setLoggingEnabled(true);
            Picasso.get().load(allNewsList[position].image).into(ivNews)
            tvNewsTitle?.text= allNewsList[position].post_title
            // The country text is fixed and does not come from the entry.
            tvCountry?.text="India"
            tvTime?.text= allNewsList[position].post_date
            // The listener captures the position given at bind time, and each rebind installs a
            // new one in its place.
            itemView.setOnClickListener{
                val intent= Intent(context, NewsDescriptionActivity::class.java)
                intent.putExtra("ID",allNewsList[position].post_id)
                context.startActivity(intent)

            }




        }
    }
}
