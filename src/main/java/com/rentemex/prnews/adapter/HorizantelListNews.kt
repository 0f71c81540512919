/*
 * Adapter that turns a list of Subhomelist items into rows, each showing an image and a post
 * title. A row's tap opens NewsDescriptionActivity with the item's postId under the "ID" extra. It
 * then plays the enter animations. LiveListAdapter builds one of these for each section row and
 * puts it in a horizontal RecyclerView.
 */
package com.rentemex.prnews.adapter

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.rentemex.prnews.R
import com.rentemex.prnews.activity.NewsDescriptionActivity
import com.rentemex.prnews.model.Subhomelist
import com.squareup.picasso.Picasso

/**
 * The list is held by reference and read by position at bind time.
 */
class HorizantelListNews(private val context: FragmentActivity?, private val arrayList: List<Subhomelist>) : RecyclerView.Adapter<HorizantelListNews.MySingleViewHolder>(){

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MySingleViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.news_layout, viewGroup, false)
        return MySingleViewHolder(view)
    }

    override fun onBindViewHolder(mySingleViewHolder: MySingleViewHolder, position: Int) {
        mySingleViewHolder.onBindData(position)
    }

    override fun getItemCount(): Int {
        // One row per item, so an empty list shows no rows.
        return arrayList.size
    }

    inner class MySingleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var ivIcon: ImageView? = null
        var tvTitle: TextView? = null

        /**
         * Views are looked up on every bind and then filled from the item at this position.
         */
        fun onBindData(position: Int) {
            ivIcon = itemView.findViewById(R.id.ivIcon) as ImageView
            tvTitle = itemView.findViewById(R.id.tvTitle) as TextView


            // Picasso loads the image URL asynchronously; binding again retargets the same
            // ImageView for the new row.
            Picasso.get().load(arrayList.get(position).image).into(ivIcon)
            tvTitle!!.text = arrayList.get(position).postTitle

            // The listener captures this bind's position and is replaced on each bind, so a
            // recycled row opens the item it currently shows.
            itemView.setOnClickListener {
                val intent = Intent(context, NewsDescriptionActivity :: class.java)
                intent.putExtra("ID",arrayList.get(position).postId)
                context?.startActivity(intent)
                // Called after startActivity so the two animations apply to this transition;
                // nothing runs when context is null.
                context?.overridePendingTransition(R.anim.anim_for_stay,R.anim.enter_anim)
            }
        }
    }
}
