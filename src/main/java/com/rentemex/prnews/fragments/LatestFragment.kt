/*
 * Shows news posts fetched from a server, both as a vertical list and as a banner pager that turns
 * its own pages. Once the activity exists, the list is set up and a Volley POST with limit "0" is
 * queued. Its answer is parsed from DataList[0].newsList into allNewsList, which both the list
 * adapter and the banner adapter are given. A Handler-posted runnable advances the banner.
 * startPageChangeThread always removes pending posts before adding one, onPause and onDestroy
 * remove them, and onResume starts them again.
 */
package com.rentemex.prnews.fragments

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.rentemex.prnews.App.AppController
import com.rentemex.prnews.Constants
import com.rentemex.prnews.MyProgressDialog
import com.rentemex.prnews.R
import com.rentemex.prnews.adapter.BannerPagerAdapter
import com.rentemex.prnews.adapter.NewsListAdapter
import com.rentemex.prnews.model.AllNewsListData
import com.rentemex.prnews.utils.BaseFragment

import kotlinx.android.synthetic.main.home_fraggment_fragment.*

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

class LatestFragment : BaseFragment() {
    /**
     * Filled only from the latest response, because newsList clears it before every request.
     */
    private var allNewsList: ArrayList<AllNewsListData>? = null
    private var indexMain: Int = 0
    /**
     * Kept so onDestroyView can cancel the request still in flight.
     */
    private var newsRequest: StringRequest? = null
    private val handler = Handler()
    /**
     * The runnable re-posts itself on the handler, and startPageChangeThread removes it before
     * posting, so only one advance is pending at a time.
     */
    private val runnable = object : Runnable {
        override fun run() {
            val current = bannerViewPager!!.currentItem

            // Auto-advance moves one page every REFRESH_TIME ms until the last page. From the last
            // page the adapter is rebuilt, which puts the pager back to its first page, and the
            // cycle starts again.
            if (current < bannerViewPager!!.adapter!!.count - 1) {
                bannerViewPager!!.setCurrentItem(current + 1, true)
                handler.postDelayed(this, Constants.REFRESH_TIME.toLong())
            } else {
                refreshViewPagerAccordingly()
            }
        }
    }

    override fun getIds(view: View) {

    }

    override fun handleListener() {

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.home_fraggment_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs here rather than in onCreateView, because the synthetic view properties read the
        // inflated view, which exists by this point.
        initilatiionFun()
        handlerClickListner()
    }

    private fun initilatiionFun() {
        allNewsList = ArrayList()
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = NewsListAdapter(activity!!, allNewsList!!)
        // "0" asks for the first batch and also marks the call as the first load, which the limit
        // checks in the listener use to build the banner.
        newsList("0")
    }

    /* get news lists */
    private fun newsList(limit: String) {
        // The shimmer stays visible until one of the two listeners hides it.
        parentShimmerLayout.visibility = View.VISIBLE
        parentShimmerLayout.startShimmerAnimation()
        // Clearing before sending means each call replaces earlier results rather than adding to
        // them, whatever limit is.
        allNewsList?.clear()
        val stringRequest = object : StringRequest(
            Request.Method.POST, Constants.NEWS_LIST,

            Response.Listener<String> { response ->
                MyProgressDialog.hidePDialog()
                Log.d("Response data >>>", response)
                parentShimmerLayout.visibility = View.GONE
                try {
                    val tokener = JSONTokener(response)
                    val objects = tokener.nextValue()

                    // nextValue can yield a JSONArray, a string or another value; only an object
                    // is read, and anything else shows the generic message.
                    if (objects is JSONObject) {
                        // A missing key becomes "" instead of throwing.
                        val status : String =
                            if (objects.has(Constants.KEY_STATUS)) objects.getString(Constants.KEY_STATUS) else ""
                        val msg : String =
                            if (objects.has(Constants.KEY_RESPONSE)) objects.getString(Constants.KEY_RESPONSE) else ""
                        if (status == Constants.STATUS_SUCCESS) {
                            // getJSONArray and getJSONObject throw JSONException when the path is
                            // absent or has another type, which ends in the catch below.
                            val dataLists = objects.getJSONArray("DataList").getJSONObject(0).getJSONArray("newsList")
                            for (i in 0..dataLists.length() - 1) {
                                // opt returns null for a missing key, and the nullable casts below
                                // pass that null on.
                                val postId = (dataLists.get(i) as JSONObject).opt("post_id")
                                val postDate = (dataLists.get(i) as JSONObject).opt("post_date")
                                val postTitle = (dataLists.get(i) as JSONObject).opt("post_title")
                                val postImage = (dataLists.get(i) as JSONObject).opt("image")
                                // Both branches append: adding at index size puts the item at the
                                // end, just as add does.
                                if (limit == "0") {
                                    allNewsList?.add(AllNewsListData(postTitle as String?, postDate as String?, postId as String?, postImage as String?))
                                } else {
                                    allNewsList?.add(
                                        allNewsList!!.size,
                                        AllNewsListData(postTitle as String?, postDate as String?, postId as String?, postImage as String?)
                                    )
                                }
                            }
                            // Only the first load builds the banner. refreshViewPagerAccordingly
                            // installs a new adapter over the same list and starts the timer, and
                            // the tabs are then bound to the pager.
                            if (limit == "0") {
                                val adapter = BannerPagerAdapter(activity!!, allNewsList!!)
                                bannerViewPager.adapter = adapter
                                refreshViewPagerAccordingly()
                                tab_layout.setupWithViewPager(bannerViewPager, true)
                            }
                            // The list adapter was given allNewsList in initilatiionFun, so it
                            // only needs telling that the contents changed.
                            recyclerView.adapter?.notifyDataSetChanged()

                        } else if (status == Constants.STATUS_EXCEPTION) {
                            // Exception and failure statuses show the server's own message, while
                            // any other status shows nothing.
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                        } else if (status == Constants.STATUS_FAILURE) {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(activity, R.string.someting_went_wrong, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    Toast.makeText(activity, R.string.someting_went_wrong, Toast.LENGTH_SHORT).show()
                }

            },
            Response.ErrorListener { error ->
                MyProgressDialog.hidePDialog()
                // After an error the list stays empty, since it was cleared before the request.
                parentShimmerLayout.visibility = View.GONE
                Log.d("Volley..,.", "ErrorListener: " + error.message)
                Toast.makeText(activity, R.string.someting_went_wrong, Toast.LENGTH_SHORT).show()

            }) {

            // Volley calls this to build the POST form body, so limit goes out as a form field.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["limit"] = limit
                return params
            }
        }
        newsRequest = stringRequest
        // When getInstance returns null, nothing is queued.
        AppController.getInstance()?.addToRequestQueue(stringRequest)

    }

    /* get news lists end */

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    private fun getLastVisibleItemPosition(): Int {
        return LinearLayoutManager(activity).findLastVisibleItemPosition()
    }

    private lateinit var scrollListener: RecyclerView.OnScrollListener
    private fun setRecyclerViewScrollListener() {
        // On every scroll-state change this requests again, with limit set to the current item
        // count; for example, 10 items send "10". It removes itself once that count equals the
        // last visible position plus one.
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val totalItemCount = recyclerView.layoutManager?.itemCount
                newsList("" + totalItemCount)
                val lastVisibleItemPosition = getLastVisibleItemPosition() + 1
                if (totalItemCount != null) {
                    if (totalItemCount == lastVisibleItemPosition) {
                        Log.d("MyTAG", "Load new list")
                        recyclerView.removeOnScrollListener(scrollListener)
                    }
                }

            }
        }
        recyclerView.addOnScrollListener(scrollListener)
    }

    private fun startPageChangeThread() {
        stopPageChangeThread()
        // The first advance after a (re)start waits one extra second. With REFRESH_TIME of 5000 it
        // fires after 6000 ms, then every 5000 ms.
        handler.postDelayed(runnable, Constants.REFRESH_TIME.toLong() + 1000)
    }

    /**
     * removeCallbacks drops every pending post of this runnable on the handler.
     */
    private fun stopPageChangeThread() {
        handler.removeCallbacks(runnable)
    }

    /**
     * Calling startPageChangeThread after the new adapter makes the first advance wait the longer
     * first delay.
     */
    private fun refreshViewPagerAccordingly() {
        // with refresh time delay
        bannerViewPager.adapter = BannerPagerAdapter(activity!!, allNewsList!!)
        startPageChangeThread()

    }

    override fun onPause() {
        super.onPause()
        // Removing the pending advance stops the banner from moving while the fragment is paused.
        stopPageChangeThread()
    }

    override fun onResume() {
        super.onResume()
        // The banner that onPause stopped moves on again, once it has its pages.
        if (bannerViewPager.adapter != null) startPageChangeThread()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // An answer has no view to fill once the view is gone; a new view asks again.
        newsRequest?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also removes any pending advance here, so none runs after the fragment is destroyed.
        stopPageChangeThread()
    }
    private fun handlerClickListner() {
    }

    private fun sweepToRefreshLayout() {
    }

    override fun initializations() {
    }

    override fun onClick(v: View?) {
    }

    companion object {

        /**
         * No argument Bundle is set; the fragment loads everything itself in onActivityCreated.
         */
        fun newInstance(): LatestFragment {
            val fragment = LatestFragment()
            return fragment
        }
    }
}
