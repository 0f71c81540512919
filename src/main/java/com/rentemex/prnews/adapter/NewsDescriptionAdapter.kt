/*
 * PagerAdapter whose pages are the posts in the first NewsDescriptionDatalList's descriptionList.
 * instantiateItem inflates a page and fills its image, title, content and date. It adds the page
 * to the container and returns the view itself as the page key. destroyItem removes that same
 * view, and isViewFromObject matches by identity. Tapping a page opens another
 * NewsDescriptionActivity for that post's id.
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
import com.rentemex.prnews.model.NewsDescriptionDatalList
import com.squareup.picasso.Picasso

class NewsDescriptionAdapter(private val mContext: Context, private val newsList: ArrayList<NewsDescriptionDatalList>) : PagerAdapter() {


    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(mContext)
        val layout = inflater.inflate(R.layout.single_new_des_layout, collection, false) as ViewGroup

        val catImage = layout.findViewById(R.id.catImage) as ImageView
        val tvTite = layout.findViewById(R.id.tvTite) as TextView
        val tvContent = layout.findViewById(R.id.tvContent) as TextView
        val tvDate = layout.findViewById(R.id.tvDate) as TextView

        // Only the first image of the post is loaded; the string concatenation hands Picasso a
        // String.
        Picasso.get().load("" + newsList.get(0).descriptionList.get(position).image.get(0)).into(catImage)
        tvTite.text = newsList.get(0).descriptionList.get(position).postTitle
        tvContent.text = newsList.get(0).descriptionList.get(position).postContent
        tvDate.text = newsList.get(0).descriptionList.get(position).postDate

        // The listener captures this page's position and post id at creation time.
        layout.setOnClickListener(View.OnClickListener { onCllickListners(position, newsList.get(0).descriptionList.get(position).postId) })

        collection.addView(layout)
        return layout
    }

    private fun onCllickListners(position: Int, postId: String) {

        // Uses the same "ID" extra key as HorizantelListNews; no transition animation is set here.
        val intent = Intent(mContext, NewsDescriptionActivity :: class.java)
        intent.putExtra("ID",postId)

        mContext.startActivity(intent)

    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        // The object is the view returned by instantiateItem, so it can be cast and removed
        // directly.
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        // newsList must hold at least one entry, or get(0) throws IndexOutOfBoundsException.
        return newsList.get(0).descriptionList.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Every page has an empty title.
        return ""
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Identity comparison works because instantiateItem returns the page view as its own key.
        return view === `object`
    }

}
