/*
 * Shows a video player above a vertical list of videos and a horizontal, auto-scrolling strip of
 * categories. On activity creation, initilization binds the vertical list to categoryNewsList and
 * asks for the unfiltered video list, and categoryListRight asks for the categories. Each video
 * request is a Volley POST; its answer refills categoryNewsList, and viewCategory plays the first
 * entry through setClickToPlayVideo and playVideoinWeb in the WebView. Taps on a video or a
 * category send a new request that cancels the pending one. The two requests and the scroll
 * handler all touch the fragment's view, so onDestroyView stops them together.
 */
package com.rentemex.prnews.fragments

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.InputDevice
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.rentemex.prnews.App.AppController
import com.rentemex.prnews.Constants
import com.rentemex.prnews.MyProgressDialog
import com.rentemex.prnews.R
import com.rentemex.prnews.Utils
import com.rentemex.prnews.adapter.CategoryVideoistAdapter
import com.rentemex.prnews.adapter.VideoCatAdapter
import com.rentemex.prnews.model.CategoryListData
import com.rentemex.prnews.model.CategoryNewsDataList
import com.rentemex.prnews.utils.BaseFragment

import java.net.MalformedURLException

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

class VideoFragment : BaseFragment(), CategoryVideoistAdapter.OnItemClick, VideoCatAdapter.OnItemClick {
    /**
     * The same list instance is handed to CategoryVideoistAdapter and refilled in place by
     * newsList, so the adapter sees changes only after notifyDataSetChanged; it must be assigned
     * in initilization before newsList first runs.
     */
    private lateinit var categoryNewsList: ArrayList<CategoryNewsDataList>
    /**
     * Latest video-list request, kept so that a newer request or onDestroyView can cancel it.
     */
    private var videoRequest: StringRequest? = null
    /**
     * Kept only so onDestroyView can cancel the category request.
     */
    private var categoryRequest: StringRequest? = null
    // Runs the category strip's auto-scroll until the view is destroyed.
    private val handler = Handler()

    /**
     * A category tap asks for that category's videos with limit and post_id both "0"; a null id
     * sends nothing.
     */
    override fun onCatClick(categoryId: String?) {
        if (categoryId != null) {
            newsList("0","0", categoryId)
        }
    }

    /**
     * A video tap sends its post id with limit "0" and an empty category id; a null id sends
     * nothing.
     */
    override fun onclick(post_id: String?) {
        if (post_id != null) {
            newsList("0",post_id, "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.video_fragment, container, false)

    }

    /**
     * Runs after onCreateView, so the view!! calls in both setup steps find the inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initilization()
        categoryListRight()
    }

    /**
     * These base-fragment hooks stay empty; setup happens in initilization and categoryListRight.
     */
    override fun getIds(view: View) {
    }

    override fun handleListener() {}

    override fun initializations() {

    }

    override fun onClick(v: View?) {

    }
    /**
     * Sets a vertical layout manager and the video adapter on the list, then asks for the first
     * page of videos.
     */
    private fun initilization(){
        categoryNewsList = ArrayList()
        val lm = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager=lm
        val adpt = CategoryVideoistAdapter(context!!,categoryNewsList)
        adpt.setClickListenerArv(this)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adpt
        // "0", "0" and an empty category id ask for the unfiltered list.
        newsList("0","0","")

    }
    /**
     * Sends the three values as POST parameters; on a success status it rebuilds categoryNewsList
     * from NewsListByCategory, plays the first entry and refreshes the list adapter.
     */
    private fun newsList(limit: String, postId:String, catId: String){
        // The list is emptied before the request, so after a failed or non-success answer
        // categoryNewsList stays empty.
        categoryNewsList.clear()
        showProgress("Please Wait...")
        val stringRequest:StringRequest = object : StringRequest(Request.Method.POST, Constants.VIDEO_LIST, object : Response.Listener<String> {
            override fun onResponse(response: String) {
                hideProgress()
                Log.d("Response data >>>", response)

                try {
                    // nextValue can yield an object, array or plain value; anything other than a
                    // JSONObject falls to the generic error toast.
                    val json = JSONTokener(response).nextValue()
                    if (json is JSONObject) {
                        // Both default to empty, so an answer without the status key matches none
                        // of the three branches below and shows nothing.
                        var status = ""
                        var message = ""

                        if (json.has(Constants.KEY_STATUS)) {
                            status = json.getString(Constants.KEY_STATUS)
                        }
                        if (json.has(Constants.KEY_RESPONSE)) {
                            message = json.getString(Constants.KEY_RESPONSE)
                        }
                        if (status == Constants.STATUS_SUCCESS) {

                            // getJSONArray throws JSONException if the key is missing, which the
                            // catch below turns into the generic toast.
                            val newsListByCategory = json.getJSONArray("NewsListByCategory")
                            run {
                                var resCnt = 0
                                // Last valid index: with 3 entries it is 2, the loop adds indexes
                                // 0, 1 and 2 and then breaks; an empty array gives -1 and skips
                                // the loop.
                                val resJsonArrCnt = newsListByCategory.length() - 1
                                if (resJsonArrCnt >= 0) {
                                    while (true) {

                                        // optString returns an empty string for a missing field,
                                        // so absent fields become empty strings, not nulls.
                                        val post_id = (newsListByCategory.get(resCnt) as JSONObject).optString("post_id")

                                        val post_date = (newsListByCategory.get(resCnt) as JSONObject).optString("post_date")
                                        val post_title = (newsListByCategory.get(resCnt) as JSONObject).optString("post_title")
                                        val image = (newsListByCategory.get(resCnt) as JSONObject).optString("image")
                                        val video_url = (newsListByCategory.get(resCnt) as JSONObject).optString("video_url")
                                        val videoType = (newsListByCategory.get(resCnt) as JSONObject).optString("type")

                                        categoryNewsList.add(
                                                CategoryNewsDataList(
                                                        post_title,
                                                        post_date,
                                                        post_id,
                                                        image,
                                                        video_url,
                                                        videoType
                                                )
                                        )

                                        if (resCnt == resJsonArrCnt) {
                                            break
                                        }
                                        resCnt++
                                    }
                                }
                            }

                            // Plays the first entry before the list is redrawn; an empty list
                            // shows the "No Video URL" message instead.
                            viewCategory(categoryNewsList)
                            val adapter = view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter
                            adapter?.notifyDataSetChanged()

                        } else if (status == Constants.STATUS_EXCEPTION) {
                            Toast.makeText(activity!!, message, Toast.LENGTH_SHORT).show()
                        } else if (status == Constants.STATUS_FAILURE) {
                            Toast.makeText(activity!!, message, Toast.LENGTH_SHORT).show()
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
            override fun onErrorResponse(volleyError: VolleyError) {
                // The error path closes the dialog through MyProgressDialog rather than
                // hideProgress.
                MyProgressDialog.hidePDialog()
                Log.d("Volley..,.", "ErrorListener: " + volleyError.message)
                Toast.makeText(activity, R.string.someting_went_wrong, Toast.LENGTH_SHORT).show()
            }
        }) {
            // Volley sends these pairs as the form-encoded body of the POST.
            override fun getParams(): Map<String, String> {
                val paramV = HashMap<String, String>()
                paramV["limit"] = limit
                paramV["post_id"] = postId
                paramV["category_id"] = catId
                return paramV
            }
        }

        // If getInstance returns null, the safe call below skips queuing and the progress
        // indicator stays shown.
        val appController = AppController.getInstance()
        // A newer request replaces the list that an older one would fill.
        videoRequest?.cancel()
        videoRequest = stringRequest
        appController?.addToRequestQueue(stringRequest)

    }
    /**
     * Picks the player from the first entry only and toggles the empty-list message.
     */
    fun viewCategory(arrayListCategory: ArrayList<CategoryNewsDataList>) {

        if (arrayListCategory.size > 0) {
            // The match is case-sensitive, so any type other than exactly "youtube" is treated as
            // a direct video URL.
            if (arrayListCategory[0].videoType.equals("youtube", ignoreCase = false)) {
                // videoUrl!! throws if the first entry has a null URL.
                setClickToPlayVideo("youtube", arrayListCategory[0].videoUrl!!)

            } else {
                setClickToPlayVideo("video", arrayListCategory[0].videoUrl!!)

            }
            view!!.findViewById<TextView>(R.id.tvTitleVideoPlay).setText(arrayListCategory[0].post_title)
            view!!.findViewById<TextView>(R.id.tvRatingVideoPlay).setText(arrayListCategory[0].post_date)
        }
        // The message view is shown only for an empty list and hidden otherwise, so it also clears
        // after a later non-empty answer.
        if (arrayListCategory.size == 0) {
            view!!.findViewById<TextView>(R.id.tv_myrecyclerview_msg).setText("No Video URL")
            view!!.findViewById<TextView>(R.id.tv_myrecyclerview_msg).visibility = View.VISIBLE
        }
        else {
            view!!.findViewById<TextView>(R.id.tv_myrecyclerview_msg).visibility = View.GONE
        }
    }
    /**
     * YouTube links are turned into an HTML page that embeds the player; other links are passed on
     * as a URL to load directly.
     */
    private fun setClickToPlayVideo(type:String, linkStr: String) {

        if (type.equals("youtube", ignoreCase = false)) {

            var id:String =""
            // A link without a video id is reported, and nothing is played.
            try { id = id + Utils.extractYoutubeId(linkStr) } catch (e: MalformedURLException) {
                e.printStackTrace()
                Toast.makeText(activity, R.string.someting_went_wrong, Toast.LENGTH_SHORT).show()
                return
            }
            Log.d("id>>>>>>>>>>>>",id)
            // The extracted id is put into the embed URL; the whole string is loaded later as page
            // data, not as a URL.
            val videoWebViewFram ="<html><body style=\"margin:0 0 0 0; padding:0 0 0 0;\"><br><iframe width=100%\" height=100%\" src=\"https://www.youtube.com/embed/$id?rel=0&modestbranding=2&title=& fs=0&autohide=1&controls=1&showinfo=0&wmode=transparent\" frameborder=\"0\" allowfullscreen></iframe></body></html>"
            Log.d("FramStr>>>>>>>>>>>>",videoWebViewFram)
            playVideoinWeb(videoWebViewFram,type)

        } else {
            playVideoinWeb(linkStr,type)

        }
    }
    /**
     * Sets up the WebView's clients and settings on every call, then loads either the HTML page or
     * the URL depending on type.
     */
    fun playVideoinWeb(frameVideo:String,type: String?) {
        view!!.findViewById<WebView>(R.id.webView).setBackgroundColor(Color.BLACK)
        view!!.findViewById<WebView>(R.id.webView).setWebViewClient( object:AutoPlayVideoWebViewClient(){
            override fun onPageStarted(webView: WebView, s: String, favicon: Bitmap) {
                super.onPageStarted(webView, s, favicon)

                view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                this@VideoFragment.view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }

        })
        // This client shows the progress bar while a page loads and hides it when done; calling
        // super.onPageFinished also fires the simulated tap from AutoPlayVideoWebViewClient.
        view!!.findViewById<WebView>(R.id.webView).setWebViewClient(object :AutoPlayVideoWebViewClient()
        {
            // On Lollipop and later the requested URL is loaded in this same WebView; the return
            // value is whatever the base client gives.
            override fun shouldOverrideUrlLoading(webView: WebView?, webResourceRequest: WebResourceRequest?): Boolean {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webView?.loadUrl(webResourceRequest?.url.toString())
                }
                return super.shouldOverrideUrlLoading(webView, webResourceRequest)
            }
            override fun onPageStarted(view: WebView?, s: String?, favicon: Bitmap?) {
                super.onPageStarted(view, s, favicon)

                this@VideoFragment.view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // The parameter named view shadows the fragment's view, so the label is needed to
                // reach the fragment's progress bar.
                this@VideoFragment.view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }
        })
        view!!.findViewById<WebView>(R.id.webView).setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
        view!!.findViewById<WebView>(R.id.webView).setScrollbarFadingEnabled(false)
        val webSettings = view!!.findViewById<WebView>(R.id.webView).settings
        // The embedded player page runs scripts, so JavaScript must be on for it to play.
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.pluginState = WebSettings.PluginState.ON
        // Pages shown here cannot read local files.
        webSettings.allowFileAccess = false

        // Same case-sensitive match as viewCategory: the "youtube" HTML is loaded as text/html
        // data, any other type as a URL.
        if (type.equals("youtube", ignoreCase = false)) {
            view!!.findViewById<WebView>(R.id.webView).loadData(frameVideo, "text/html", "utf-8");
        } else {
            view!!.findViewById<WebView>(R.id.webView).loadUrl(frameVideo)
        }
    }

    /**
     * Sends a parameterless POST; on success it fills the horizontal strip and starts its
     * auto-scroll.
     */
    private fun categoryListRight() {
        val stringRequest: StringRequest = object : StringRequest(Request.Method.POST, Constants.URL_CATEGORY_LIST, object : Response.Listener<String> {
            override fun onResponse(response: String) {
                // Closes MyProgressDialog even though this request opens no dialog of its own.
                MyProgressDialog.hidePDialog()
                Log.d("Response data >>>", response)

                try {
                    val json = JSONTokener(response).nextValue()
                    if (json is JSONObject) {
                        var status = ""
                        var message = ""

                        if (json.has(Constants.KEY_STATUS)) {
                            status = json.getString(Constants.KEY_STATUS)
                        }
                        if (json.has(Constants.KEY_RESPONSE)) {
                            message = json.getString(Constants.KEY_RESPONSE)
                        }
                        if (status == Constants.STATUS_SUCCESS) {


                            var categoryList: ArrayList<CategoryListData> = ArrayList()
                            // Gson maps the whole response body, the same one whose status was
                            // just checked, onto one CategoryListData, so the adapter's list
                            // always holds exactly one element.
                            val resObj = Gson().fromJson(response, CategoryListData::class.java)

                            categoryList.add(resObj)
                            // The category strip scrolls sideways, without reversing the layout.
                            val layoutManager = LinearLayoutManager(activity!!,LinearLayoutManager.HORIZONTAL,false)
                            view!!.findViewById<RecyclerView?>(R.id.horiRecyclerView).apply {
                                this?.layoutManager = layoutManager
                            }
                            val categoryAdapter = VideoCatAdapter(activity!!, categoryList)
                            categoryAdapter.setClickListenerArv(this@VideoFragment)
                            view!!.findViewById<RecyclerView?>(R.id.horiRecyclerView)?.adapter= categoryAdapter
                            // Auto-scroll starts only after a success answer, and once for each
                            // such answer.
                            autoScroll(categoryAdapter, view!!.findViewById(R.id.horiRecyclerView))

                        } else if (status == Constants.STATUS_EXCEPTION) {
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
            override fun onErrorResponse(volleyError: VolleyError) {
                MyProgressDialog.hidePDialog()
                Log.d("Volley..,.", "ErrorListener: " + volleyError.message)
                Toast.makeText(activity, R.string.someting_went_wrong, Toast.LENGTH_SHORT).show()
            }
        })
        {
        }
        val appController = AppController.getInstance()
        categoryRequest = stringRequest
        appController?.addToRequestQueue(stringRequest)

    }

    // Simulates a tap in the middle of the page once loaded so the video starts playing
    open inner class AutoPlayVideoWebViewClient : WebViewClient() {
        /**
         * Runs on every page load, including the ones that playVideoinWeb starts for each new
         * video.
         */
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            val now = SystemClock.uptimeMillis()
            // The tap point is computed from left/top plus half the size: a 400 by 300 WebView at
            // left 0 and top 0 is tapped at (200, 150).
            val eventDown = MotionEvent.obtain(
                    now,
                    now + 100,
                    MotionEvent.ACTION_DOWN,
                    (view.left + view.width / 2).toFloat(),
                    (view.top + view.height / 2).toFloat(),
                    0
            )
            // Both events are marked as coming from a pointer device.
            eventDown.source = InputDevice.SOURCE_CLASS_POINTER
            val eventUp = MotionEvent.obtain(
                    now,
                    now + 100 + 2,
                    MotionEvent.ACTION_UP,
                    (view.left + view.width / 2).toFloat(),
                    (view.top + view.height / 2).toFloat(),
                    0
            )
            eventUp.source = InputDevice.SOURCE_CLASS_POINTER
            view.dispatchTouchEvent(eventDown)
            // The down event goes first and the up event second, so together they form one tap.
            view.dispatchTouchEvent(eventUp)
        }

    }
    /**
     * Every 5000 ms, scrolls to the next position, rereading itemCount on each tick. With 3 items,
     * the targets run 1, 2, then wrap to 0.
     */
    fun autoScroll(adapter1: VideoCatAdapter, recyclerView: RecyclerView) {
        val speedScroll = (5000).toLong()
        val runnable = object : Runnable {
            internal var count = 0

            override fun run() {
                // If itemCount is 0, count resets to 0, the next check fails and no further tick
                // is posted, so scrolling stops for good.
                if (count == adapter1.itemCount)
                    count = 0

                if (count < adapter1.itemCount) {
                    // ++count % itemCount wraps the target: with 3 items, count 2 becomes 3 and
                    // the target is 0; on the next tick count equals 3 and resets to 0.
                    recyclerView.smoothScrollToPosition(++count % adapter1.itemCount)
                    handler.postDelayed(this, speedScroll)
                }
            }
        }

        // The first scroll happens 5000 ms after the strip is filled.
        handler.postDelayed(runnable, speedScroll)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Answers and scrolling have no view once it is gone; a new view asks and starts again.
        videoRequest?.cancel()
        categoryRequest?.cancel()
        handler.removeCallbacksAndMessages(null)
        // Also removes a progress indicator left showing by an unanswered request.
        hideProgress()
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * The fragment is created without any arguments.
         */
        fun newInstance(): VideoFragment {
            val fragment = VideoFragment()
            return fragment
        }
    }
}
