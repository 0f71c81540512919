/*
 * Shows a home news screen: it POSTs a limit to the news endpoint through the shared Volley queue
 * and parses the reply into one list, which feeds both a RecyclerView and an auto-advancing banner
 * pager. A shimmer placeholder is visible from the moment the request is sent until a reply or an
 * error arrives. initializations must create the list and the recycler adapter before newsList
 * fills them. A main-thread Handler moves the banner forward; refreshViewPagerAccordingly starts
 * it, and onPause and onDestroy stop it.
 */
package com.rentemex.prnews.fragments

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.facebook.shimmer.ShimmerFrameLayout
import com.rentemex.prnews.App.AppController
import com.rentemex.prnews.Constants
import com.rentemex.prnews.MyProgressDialog
import com.rentemex.prnews.R
import com.rentemex.prnews.adapter.BannerPagerAdapter
import com.rentemex.prnews.adapter.NewsListAdapter
import com.rentemex.prnews.model.AllNewsListData
import com.rentemex.prnews.utils.BaseFragment
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

class HomeFirstFragment : BaseFragment() {
    /**
     * Both adapters get this same list object, so entries added after parsing reach them only
     * through notifyDataSetChanged or a rebuilt adapter.
     */
    private var allNewsList: ArrayList<AllNewsListData>? = null
    private var indexMain = 0
    /**
     * Holds the latest request so that onDestroyView can cancel it.
     */
    private var newsRequest: StringRequest? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.home_first_fragment, container, false)
    }

    override fun getIds(view: View) {}
    override fun handleListener() {}
    override fun onClick(view: View?) {}
    /**
     * The list is created first because the adapter below is built with allNewsList!! and newsList
     * clears and refills that same object.
     */
    override fun initializations() {
        allNewsList = ArrayList()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = NewsListAdapter(activity!!, allNewsList!!)
        // "0" marks the first load, the only case that also sets up the banner.
        newsList("0")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }


    /**
     * limit is sent as the "limit" form field and compared with "0" to decide whether the banner
     * is built.
     */
    private fun newsList(limit: String) {
        requireView().findViewById<ShimmerFrameLayout>(R.id.parentShimmerLayout).visibility=View.VISIBLE
        requireView().findViewById<ShimmerFrameLayout>(R.id.parentShimmerLayout).startShimmerAnimation()
        // Clearing before the request means the reply replaces earlier items instead of being
        // added after them.
        allNewsList?.clear()

        val stringRequest: StringRequest = object : StringRequest(Request.Method.POST, Constants.NEWS_LIST, object : Response.Listener<String> {
            override fun onResponse(response: String?) {
                MyProgressDialog.hidePDialog()
                Log.d("Response data >>>", response!!)
                requireView().findViewById<ShimmerFrameLayout>(R.id.parentShimmerLayout).stopShimmerAnimation()
                requireView().findViewById<ShimmerFrameLayout>(R.id.parentShimmerLayout).visibility=View.GONE
                try {
                    // nextValue may return an array or a plain value; only a JSONObject is parsed,
                    // and anything else shows the generic error toast.
                    val json = JSONTokener(response).nextValue()
                    if (json is JSONObject) {
                        var status = ""
                        // A reply without the status key gets an empty status, and a missing
                        // response key gives an empty message.
                        status=if(json.has(Constants.KEY_STATUS)) json.getString(Constants.KEY_STATUS) else ""
                        val message = if(json.has(Constants.KEY_RESPONSE))
                            json.getString(Constants.KEY_RESPONSE) else ""
                        if (status == Constants.STATUS_SUCCESS) {
                            // The news sits in the first element of "DataList"; an empty DataList
                            // makes getJSONObject(0) throw a JSONException, which the catch below
                            // reports.
                            val jsonObject = json.getJSONArray("DataList")
                            val dataObject =  jsonObject.getJSONObject(0).getJSONArray("newsList")
                            // If newsList is empty the range 0..-1 has no values, the list stays
                            // empty and only the notify below runs.
                            for (i in 0..dataObject.length()-1) {
                                // opt returns null for a missing key, so that field of the item
                                // becomes null.
                                val id = (dataObject.get(i) as JSONObject).opt("post_id")
                                val post_date = (dataObject.get(i) as JSONObject).opt("post_date")
                                val post_title = (dataObject.get(i) as JSONObject).opt("post_title")
                                val image = (dataObject.get(i) as JSONObject).opt("image")
                                // Both branches append at the end: with 3 items, add(3, x) puts x
                                // at index 3, the same place plain add uses.
                                if (limit == "0") {
                                    allNewsList?.add(AllNewsListData(post_title as String?,post_date as String?,id as String?,
                                        image as String?))
                                }else{
                                    allNewsList?.add(
                                        allNewsList?.size!!,
                                        AllNewsListData(post_title as String?,post_date as String?,id as String?, image as String?)
                                    )
                                }
                            }
                            // Only the first load builds the banner, and it uses the full news
                            // list as its pages.
                            if (limit == "0") {
                                val pagerAdapter = BannerPagerAdapter(activity!!, allNewsList!!)
                                requireView().findViewById<ViewPager>(R.id.bannerViewPager).adapter = pagerAdapter
                                // This puts an adapter on the pager and starts the timer; the
                                // TabLayout is linked afterwards so its indicator follows the
                                // pages.
                                refreshViewPagerAccordingly()
                                requireView().findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.bannerViewPager),
                                    true)
                            }
                            // The recycler adapter already holds this list, so a notify is enough
                            // to show the new rows.
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
                        } else if (status == Constants.STATUS_EXCEPTION) {
                            // The server's own message is shown for the exception and failure
                            // statuses.
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                        } else if (status == Constants.STATUS_FAILURE) {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                        }

                    } else {
                        Toast.makeText(activity, R.string.someting_went_wrong, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    Toast.makeText(activity, R.string.someting_went_wrong, Toast.LENGTH_SHORT).show()
                }
            }
        }, object : Response.ErrorListener {
            // Errors hide the shimmer just as a reply does, so the placeholder never stays on
            // screen.
            override fun onErrorResponse(error: VolleyError) {
                MyProgressDialog.hidePDialog()
                requireView().findViewById<ShimmerFrameLayout>(R.id.parentShimmerLayout).stopShimmerAnimation()
                requireView().findViewById<ShimmerFrameLayout>(R.id.parentShimmerLayout).visibility=View.GONE
                Log.d("Volley..,.", "ErrorListener: " + error.message)
                Toast.makeText(activity, R.string.someting_went_wrong, Toast.LENGTH_SHORT).show()
            }
        }) {
            // Gives the POST form body, which has a single "limit" field.
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["limit"] = limit
                return params
            }
        }
        newsRequest = stringRequest
        // If getInstance returns null, the request is never queued and the shimmer keeps running.
        AppController.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * Handler() binds to the looper of the thread that creates the fragment, so the runnable runs
     * on that thread and can touch views.
     */
    private val handler = Handler()
    private val runnable: Runnable = object : Runnable {
        override fun run() {
            // On the last page the adapter is rebuilt, which puts the pager back on page 0 and
            // re-arms the timer. Before it, it advances one page and reposts itself.
            if(requireView().findViewById<ViewPager>(R.id.bannerViewPager).currentItem >= requireView().findViewById<ViewPager>(R.id.bannerViewPager).adapter!!.count - 1) {
                refreshViewPagerAccordingly()
            } else {
                requireView().findViewById<ViewPager>(R.id.bannerViewPager).setCurrentItem(requireView().findViewById<ViewPager>(R.id.bannerViewPager).currentItem + 1, true)
                handler.postDelayed(this, Constants.REFRESH_TIME.toLong())
            }
        }
    }

    /**
     * Removing any pending post first keeps at most one queued, so repeated starts don't speed up
     * paging; the first move waits an extra 1000 ms.
     */
    private fun startPageChangeThread() {
        stopPageChangeThread()
        handler.postDelayed(runnable, Constants.REFRESH_TIME.toLong()+1000)
    }


    private fun stopPageChangeThread() {
        handler.removeCallbacks(runnable)
    }

    /**
     * A new adapter puts the pager back on page 0; the list is not copied, so the banner shows the
     * current items.
     */
    private fun refreshViewPagerAccordingly() {
        val pagerAdapter = BannerPagerAdapter(activity!!, allNewsList!!)
        requireView().findViewById<ViewPager>(R.id.bannerViewPager).adapter = pagerAdapter
        startPageChangeThread()
    }

    /**
     * Stopping here keeps the runnable from moving the pager while the fragment is paused.
     */
    override fun onPause() {
        super.onPause()
        stopPageChangeThread()
    }

    override fun onResume() {
        super.onResume()
        // The banner that onPause stopped moves on again, once it has its pages.
        if (requireView().findViewById<ViewPager>(R.id.bannerViewPager).adapter != null) startPageChangeThread()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // An answer has no view to fill once the view is gone; a new view asks again.
        newsRequest?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping again here clears a post that could still be pending at destroy.
        stopPageChangeThread()
    }


    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Takes no arguments, so every instance starts the same way and loads from limit "0".
         */
        fun newInstance(): HomeFirstFragment {
            val fragment = HomeFirstFragment()
            return fragment
        }
    }


}
