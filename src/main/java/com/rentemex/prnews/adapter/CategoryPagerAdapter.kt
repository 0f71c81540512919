/*
 * Feeds a pager with up to five pages built from a list of CategoryNewsDataList. Each page shows
 * the entry's Picasso-loaded image and post_title in single_pager_layout. A tap on a page starts
 * NewsDescriptionActivity with the entry's post_id as the "ID" extra. The page view
 * instantiateItem adds to the container is also the key it returns, so isViewFromObject compares
 * by identity and destroyItem removes that same view.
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
import com.rentemex.prnews.model.CategoryNewsDataList
import com.squareup.picasso.Picasso
import java.util.ArrayList

class CategoryPagerAdapter(private val mContext: Context,
                           private val newsList: ArrayList<CategoryNewsDataList>) : PagerAdapter() {

    /**
     * Every page title is empty, so a tab strip bound to this pager shows no labels.
     */
    override fun getPageTitle(position: Int): CharSequence {

        return ""
    }

    /**
     * At most five pages, and no more than newsList holds, since get(position) runs for each
     * page.
     */
    override fun getCount(): Int {
        return minOf(5, newsList.size)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(mContext)
        // The view is inflated against the container without attaching, because the explicit
        // addView below attaches it.
        val layout = inflater.inflate(R.layout.single_pager_layout, collection, false) as ViewGroup

        val ivBanner = layout.findViewById<View>(R.id.ivBanner) as ImageView
        val tvHeading = layout.findViewById<View>(R.id.tvHeading) as TextView

        Picasso.get().load(newsList.get(position).image).into(ivBanner)
        tvHeading.text = newsList.get(position).post_title

        layout.setOnClickListener {
            onCllickListners(position, newsList.get(position).post_id)
        }

        // The pager expects instantiateItem itself to place the view in the container.
        collection.addView(layout)
        return layout
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }


    private fun onCllickListners(position: Int, postId: String?) {
        val intent = Intent(mContext, NewsDescriptionActivity::class.java)
        intent.putExtra("ID", postId)
        if (mContext != null)
            mContext.startActivity(intent)
    }
}
