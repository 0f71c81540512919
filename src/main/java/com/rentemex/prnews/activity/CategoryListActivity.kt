/*
 * Screen for one category, chosen by the "CAT_ID" intent extra, showing a banner pager over a news
 * list. initializations requests the first page with limit "0". That response fills
 * categoryNewsList, builds the banner adapter and starts a Handler loop that advances the banner
 * every REFRESH_TIME ms. Later pages are asked for from the scroll listener, using the current
 * item count as the limit, and are appended to the same list, which the banner and the
 * RecyclerView adapter share. The loop is cancelled in onPause and onDestroy.
 */
package com.rentemex.prnews.activity

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.Toast

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.facebook.shimmer.ShimmerFrameLayout
import com.rentemex.prnews.App.AppController
import com.rentemex.prnews.Constants
import com.rentemex.prnews.MyProgressDialog
import com.rentemex.prnews.R
import com.rentemex.prnews.adapter.CategoeryNewsListAdapter
import com.rentemex.prnews.adapter.CategoryPagerAdapter
import com.rentemex.prnews.model.CategoryNewsDataList
import com.rentemex.prnews.utils.BaseActivity

import kotlinx.android.synthetic.main.activity_category_list.*

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

class CategoryListActivity : BaseActivity() {

    /**
     * Backing list for both the RecyclerView adapter and the banner adapter; it is mutated in
     * place, never replaced, so both adapters see new items.
     */
    private var categoryNewsList: ArrayList<CategoryNewsDataList>? = null
    private var indexMain: Int = 0
    /** The item count that the last page request was sent with; "0" is the first page. */
    private var requestedCount: Int? = 0
    private lateinit var scrollListener: RecyclerView.OnScrollListener
    /**
     * Built on the main thread during construction, so the runnable runs on the UI thread and may
     * touch views.
     */
    private val handler: Handler = Handler()

    /**
     * One banner step: move one page forward and reschedule itself, or at the last page rebuild
     * the adapter so the pager returns to page 0.
     */
    private val runnable = object : Runnable {
        override fun run() {
            val i = bannerViewPager.currentItem
            // With 5 banner items, pages 0 to 3 step forward, and page 4 (4 >= 5 - 1) triggers the
            // reset.
            if (i >= bannerViewPager.adapter!!.count - 1) {
                refreshViewPagerAccordingly()
            } else {
                bannerViewPager.setCurrentItem(i + 1, true)
                // Only this branch reschedules; the reset branch restarts the loop through
                // startPageChangeThread.
                handler.postDelayed(this, Constants.REFRESH_TIME.toLong())
            }
        }
    }

    override fun getIds() {
    }

    override fun handleListener() {
        back.setOnClickListener {
            this.finish()
        }
    }

    override fun onClick(v: View?) {

    }

    override fun initializations() {
        categoryNewsList = ArrayList<CategoryNewsDataList>()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = CategoeryNewsListAdapter(this, categoryNewsList!!)
        setRecyclerViewScrollListener()

        // "0" marks the first page; newsList also uses it to decide whether to build the banner.
        newsList("0")
    }

    private fun getLastVisibleItemPosition(): Int {
        return (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
    }

    /**
     * Listener that loads more items as scrolling state changes and detaches itself once the last
     * item is on screen.
     */
    private fun setRecyclerViewScrollListener() {
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // itemCount is nullable here; a null count differs from requestedCount and would
                // be sent as the text "null".
                val totalItemCount = recyclerView.layoutManager?.itemCount
                // One scroll passes through several states: the page for a count is asked for once.
                if (totalItemCount != requestedCount) {
                    requestedCount = totalItemCount
                    newsList("" + totalItemCount)
                }
                // Example: with 10 items and the last visible position 9, 10 == 9 + 1, so the
                // listener is removed and later scrolls send no further requests.
                if (totalItemCount == getLastVisibleItemPosition() + 1) {
                    Log.d("MyTAG", "Load new list")
                    recyclerView.removeOnScrollListener(scrollListener)
                }
            }
        }
        recyclerView.addOnScrollListener(scrollListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_list)
    }

    /**
     * limit is posted as the "limit" form field; the response handler also compares it with "0" to
     * tell the first page from later ones.
     */
    private fun newsList(limit: String) {
        parentShimmerLayout.startShimmerAnimation()
        // Volley delivers both listeners on the main thread, so the views and the shared list can
        // be changed directly.
        val stringRequest = object : StringRequest(Request.Method.POST, Constants.NEWS_LIST_BY_CATEGORY, Response.Listener { response ->
            MyProgressDialog.hidePDialog()
            parentShimmerLayout.stopShimmerAnimation()
            parentShimmerLayout.visibility = View.GONE
            Log.d("Response data >>>", response)
            try {
                // nextValue can also yield an array or a plain value, and those fall into the
                // generic error toast below.
                val resObject = JSONTokener(response).nextValue()
                if (resObject is JSONObject) {
                    var status = ""
                    if (resObject.has(Constants.KEY_STATUS)) {
                        status = resObject.getString(Constants.KEY_STATUS)
                    }

                    // Shadows the raw response string; from here on "response" is the server's
                    // message text used in the toasts.
                    var response = ""
                    if (resObject.has(Constants.KEY_RESPONSE)) {
                        response = resObject.getString(Constants.KEY_RESPONSE)
                    }
                    if (status == Constants.STATUS_SUCCESS) {
                        // getJSONArray throws JSONException if the key is absent, and the catch
                        // below handles it.
                        val newsArray = resObject.getJSONArray("NewsListByCategory")
                        val lastIndex = newsArray.length() - 1
                        if (lastIndex >= 0) {
                            for (i in 0..lastIndex) {
                                // opt returns null for a missing key, which the String? casts
                                // below pass through as a null field.
                                val post_id = (newsArray.get(i) as JSONObject).opt("post_id")
                                val post_date = (newsArray.get(i) as JSONObject).opt("post_date")
                                val post_title = (newsArray.get(i) as JSONObject).opt("post_title")
                                val image = (newsArray.get(i) as JSONObject).opt("image")
                                val videoUrl = (newsArray.get(i) as JSONObject).opt("video_url")
                                // Both branches append to the end of the list; the index given in
                                // the else branch equals the current size.
                                if (limit == "0") {
                                    categoryNewsList?.add(CategoryNewsDataList(
                                            post_title as String?,
                                            post_date as String?,
                                            post_id as String?,
                                            image as String?,
                                            videoUrl as String?,
                                            ""
                                    ))
                                } else {
                                    categoryNewsList?.add(categoryNewsList!!.size,
                                            CategoryNewsDataList(
                                                    post_title as String?,
                                                    post_date as String?,
                                                    post_id as String?,
                                                    image as String?,
                                                    videoUrl as String?,
                                                    ""
                                            ))
                                }
                            }
                        }

                        // The banner is built from the first page only; later pages extend the
                        // list but do not reset the pager or its tabs.
                        if (limit == "0") {
                            bannerViewPager.adapter = CategoryPagerAdapter(this, categoryNewsList!!)
                            refreshViewPagerAccordingly()
                            tab_layout.setupWithViewPager(bannerViewPager, true)
                        }
                        // A full refresh covers both the first-page fill and appended pages.
                        recyclerView.adapter?.notifyDataSetChanged()
                    } else if (status == Constants.STATUS_EXCEPTION) {
                        Toast.makeText(applicationContext, response, Toast.LENGTH_SHORT).show()
                    } else if (status == Constants.STATUS_FAILURE) {
                        Toast.makeText(applicationContext, response, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(applicationContext, R.string.someting_went_wrong, Toast.LENGTH_SHORT).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                Toast.makeText(applicationContext, R.string.someting_went_wrong, Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener { error ->
            MyProgressDialog.hidePDialog()
            Log.d("Volley..,.", "ErrorListener: " + error.message)
            Toast.makeText(applicationContext, R.string.someting_went_wrong, Toast.LENGTH_SHORT).show()
        }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                val cat_id = intent.getStringExtra("CAT_ID")
                params.put("category_id", cat_id)
                params.put("limit", limit)
                return params
            }
        }
        // If the Application instance is not yet set, the request is never sent and the shimmer
        // keeps running.
        AppController.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * Cancelling first keeps at most one pending runnable, so repeated calls do not speed up the
     * banner; the first step waits an extra second.
     */
    private fun startPageChangeThread() {
        stopPageChangeThread()
        handler.postDelayed(runnable, Constants.REFRESH_TIME.toLong() + 1000)
    }

    private fun stopPageChangeThread() {
        handler.removeCallbacks(runnable)
    }

    /**
     * A new adapter over the same list puts the pager back on page 0 before the loop restarts.
     */
    private fun refreshViewPagerAccordingly() {
        bannerViewPager.adapter = CategoryPagerAdapter(this, categoryNewsList!!)
        startPageChangeThread()
    }

    override fun onPause() {
        super.onPause()
        stopPageChangeThread()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopPageChangeThread()
    }

}
