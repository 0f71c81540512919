/*
 * Adapts a list of news entries to rows of home_screen_news_list_layout, with the same binding
 * steps as NewsListAdapter. The holder's onBindData finds the views on each bind, loads the image
 * with Picasso, fills the title and date, shows a fixed country and sets a tap handler that opens
 * NewsDescriptionActivity with the entry's post_id under the ID extra. Unlike NewsListAdapter, it
 * inflates with the parent's context and leaves Picasso logging alone.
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

class ShopByCategoryAdapter(val context: Context,val allnewsList: ArrayList<AllNewsListData>) :
    RecyclerView.Adapter<ShopByCategoryAdapter.MySingleViewHolder>() {

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): ShopByCategoryAdapter.MySingleViewHolder {
        // Inflating with the parent's context ties row styling to the RecyclerView, while the
        // constructor's context is kept for starting activities.
        val view =
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.home_screen_news_list_layout, viewGroup, false)

        return MySingleViewHolder(
            view
        )
    }

    override fun onBindViewHolder(
        mySingleViewHolder: ShopByCategoryAdapter.MySingleViewHolder,
        position: Int
    ) {
        mySingleViewHolder.onBindData(position)
    }

    override fun getItemCount(): Int {
        return allnewsList.size
    }

    inner class MySingleViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var ivNews: ImageView? = null
        var tvNewsTitle: TextView? = null
        var tvCountry: TextView? = null
        var tvTime: TextView? = null
        private lateinit var llContent: LinearLayout
        fun onBindData(position: Int) {
            ivNews = itemView.findViewById(R.id.ivNews) as ImageView
            tvNewsTitle = itemView.findViewById(R.id.tvNewsTitle) as TextView
            tvCountry = itemView.findViewById(R.id.tvCountry) as TextView
            tvTime = itemView.findViewById(R.id.tvTime) as TextView
            llContent = itemView.findViewById(R.id.llContent) as LinearLayout
            llContent.visibility = View.VISIBLE



         // The string template turns image into text, so a null image would reach Picasso as the
         // text null rather than as null.
         Picasso.get().load("${allnewsList[position].image}").into(ivNews)
            tvNewsTitle?.text= allnewsList[position].post_title
            tvCountry?.text="India"
            tvTime?.text= allnewsList[position].post_date
            // The tap uses the position captured at bind time, together with the adapter's
            // context, to start the activity.
            itemView.setOnClickListener{
                val intent= Intent(context, NewsDescriptionActivity::class.java)
                intent.putExtra("ID",allnewsList[position].post_id)
                context.startActivity(intent)

            }




        }
    }
}
