/*
 * Binds a RecyclerView with one row per CategoryNewsDataList entry, inflated from
 * video_screen_news_list_layout. Each bind fills the row's image, title, fixed country label and
 * post_date from the entry at that position. Rather than starting an activity, a tap passes the
 * entry's post_id to the OnItemClick callback. The callback is stored in onItemClick, either
 * through setClickListenerArv or by assigning the public field directly. If no callback has been
 * set, taps do nothing.
 */
package com.rentemex.prnews.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rentemex.prnews.R
import com.rentemex.prnews.model.CategoryNewsDataList
import com.squareup.picasso.Picasso
import java.util.ArrayList

class CategoryVideoistAdapter(private val context: Context, private val categoryNewArray: ArrayList<CategoryNewsDataList>) :
    RecyclerView.Adapter<CategoryVideoistAdapter.MySingleViewHolder>() {

    /**
     * Stays null until a caller supplies a listener, and click handling checks for null before
     * using it.
     */
    var onItemClick: OnItemClick? = null

    /**
     * Receives the tapped entry's post_id, which may be null.
     */
    interface OnItemClick {
        fun onclick(post_id: String?)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MySingleViewHolder {
        return MySingleViewHolder(
            LayoutInflater.from(context).inflate(R.layout.video_screen_news_list_layout, viewGroup, false)
        )
    }

    override fun onBindViewHolder(mySingleViewHolder: MySingleViewHolder, position: Int) {
        mySingleViewHolder.onBindData(position)
    }

    fun setClickListenerArv(clickListener: OnItemClick) {
        onItemClick = clickListener
    }

    override fun getItemCount(): Int {
        return categoryNewArray.size
    }


    inner class MySingleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivNews: ImageView? = null
        var tvNewsTitle: TextView? = null
        private lateinit var llContent: LinearLayout
        var tvCountry: TextView? = null
        var tvTime: TextView? = null

        /**
         * Views are looked up again on each bind, and the content container is forced visible so a
         * recycled row always shows its content.
         */
        fun onBindData(position: Int) {
            ivNews = itemView.findViewById<View>(R.id.ivNews) as ImageView
            tvNewsTitle = itemView.findViewById<View>(R.id.tvNewsTitle) as TextView
            tvCountry = itemView.findViewById<View>(R.id.tvCountry) as TextView
            tvTime = itemView.findViewById<View>(R.id.tvTime) as TextView
            llContent = itemView.findViewById<View>(R.id.llContent) as LinearLayout
            llContent.visibility = View.VISIBLE


            Picasso.get().load(categoryNewArray.get(position).image).into(ivNews)
            tvNewsTitle?.text = categoryNewArray.get(position).post_title

            tvCountry?.text = "India"
            tvTime?.text = categoryNewArray.get(position).post_date

            // The position is captured when the row is bound. For example, a row bound at position
            // 0 reports entry 0's post_id when tapped.
            itemView?.setOnClickListener {
                // onItemClick is read when the tap happens, so a listener set after rows are bound
                // still receives their taps.
                if (onItemClick != null) {
                    onItemClick?.onclick(categoryNewArray.get(position).post_id)
                }
            }

        }
    }

}
