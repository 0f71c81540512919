/*
 * Feeds a pager with up to five headline pages taken from a list of AllNewsListData. Each page
 * inflates single_pager_layout, loads the entry's image with Picasso and shows its post_title.
 * Tapping a page starts NewsDescriptionActivity with that entry's post_id under the "ID" extra.
 * instantiateItem adds the page view to the container and returns that same view as the page key,
 * which isViewFromObject matches by identity and destroyItem removes.
 */
package com.rentemex.prnews.adapter

import android.content.Context
import android.content.Intent
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.rentemex.prnews.R
import com.rentemex.prnews.activity.NewsDescriptionActivity
import com.rentemex.prnews.model.AllNewsListData
import com.squareup.picasso.Picasso
import java.util.ArrayList

class BannerPagerAdapter(private val mContext: Context, newsList: ArrayList<AllNewsListData>) : PagerAdapter() {

    /**
     * Holds the same list object the caller passed in, so changes to it are seen here without
     * copying.
     */
    val newsLists: ArrayList<AllNewsListData> = newsList

    /**
     * Every page gets an empty title, so any attached tab strip shows no text.
     */
    override fun getPageTitle(position: Int): CharSequence {

        return ""
    }

    /**
     * At most five pages, and no more than newsLists holds, since instantiateItem calls
     * get(position) for each page.
     */
    override fun getCount(): Int {
        return minOf(5, newsLists.size)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(mContext)
        // The container is passed as parent but not attached, because addView below does the
        // attaching.
        val layout = inflater.inflate(R.layout.single_pager_layout, collection, false) as ViewGroup

        val ivBanner = layout.findViewById<View>(R.id.ivBanner) as ImageView
        val tvHeading = layout.findViewById<View>(R.id.tvHeading) as TextView

        Picasso.get().load(newsLists.get(position).image).into(ivBanner)
        tvHeading.text = newsLists.get(position).post_title

        layout.setOnClickListener {
            onCllickListners(position, newsLists.get(position).post_id)
        }

        // The pager leaves adding the page view to the adapter, so without this call the page
        // stays empty.
        collection.addView(layout)
        return layout
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }


    private fun onCllickListners(position: Int, postId: String?) {
        val intent = Intent(mContext, NewsDescriptionActivity::class.java)
        // A null postId is stored as a null "ID" extra.
        intent.putExtra("ID", postId)
        if (mContext != null)
            mContext.startActivity(intent)
    }
}
