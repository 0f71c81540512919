/*
 * Binds a RecyclerView with one row per CategoryNewsDataList entry, using
 * home_screen_news_list_layout. onBindViewHolder hands the position to the holder. The holder
 * looks up its views, shows the content container, loads the entry's image with Picasso, and fills
 * in the title, a fixed country label and post_date. It then sets a row click that starts
 * NewsDescriptionActivity with the entry's post_id under "ID".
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
import com.rentemex.prnews.model.CategoryNewsDataList
import com.squareup.picasso.Picasso
import java.util.ArrayList

class CategoeryNewsListAdapter(private val context: Context, private val categoryNewArray: ArrayList<CategoryNewsDataList>) :
    RecyclerView.Adapter<CategoeryNewsListAdapter.MySingleViewHolder>() {
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MySingleViewHolder {
        return MySingleViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.home_screen_news_list_layout, viewGroup, false)
        )
    }

    override fun onBindViewHolder(mySingleViewHolder: MySingleViewHolder, position: Int) {
        mySingleViewHolder.onBindData(position)
    }

    override fun getItemCount(): Int {
        return categoryNewArray.size
    }


    /**
     * The view fields are filled on every bind rather than at construction, so they hold whatever
     * the latest bind found in itemView.
     */
    inner class MySingleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivNews: ImageView? = null
        var tvNewsTitle: TextView? = null
        private lateinit var llContent: LinearLayout
        var tvCountry: TextView? = null
        var tvTime: TextView? = null

        fun onBindData(position: Int) {
            ivNews = itemView.findViewById<View>(R.id.ivNews) as ImageView
            tvNewsTitle = itemView.findViewById<View>(R.id.tvNewsTitle) as TextView
            tvCountry = itemView.findViewById<View>(R.id.tvCountry) as TextView
            tvTime = itemView.findViewById<View>(R.id.tvTime) as TextView
            llContent = itemView.findViewById<View>(R.id.llContent) as LinearLayout
            // This is set on each bind, so the content block is shown whatever visibility the
            // inflated layout gives it.
            llContent.visibility = View.VISIBLE


            // Picasso loads the image into the view asynchronously, so the bind does not wait for
            // the network.
            Picasso.get().load(categoryNewArray.get(position).image).into(ivNews)
            tvNewsTitle?.text = categoryNewArray.get(position).post_title

            tvCountry?.text = "India"
            tvTime?.text = categoryNewArray.get(position).post_date

            // The listener is replaced on every bind and captures the position given to that bind.
            // For example, a row bound at position 3 opens entry 3's post_id.
            itemView.setOnClickListener {
                val intent = Intent(context, NewsDescriptionActivity::class.java)
                intent.putExtra("ID", categoryNewArray.get(position).post_id)
                context.startActivity(intent)
            }

        }
    }

}
