/*
 * Plays a live video stream and fills two lists from Volley POST requests. When the activity is
 * created, the VideoView gets a MediaController and starts playing. initializations builds a
 * vertical list whose ArrayList grows by one parsed HomeListDataNews per successful news response,
 * then starts both requests. A successful category response builds a horizontal list, registers
 * this fragment for category taps, which open CategoryListActivity, and starts a Handler loop that
 * scrolls the list every five seconds. The two pending requests and the Handler are the state that
 * onDestroyView tears down, so answers and scroll steps stop along with the view.
 */
package com.rentemex.prnews.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.Toast
import android.widget.VideoView

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.rentemex.prnews.App.AppController
import com.rentemex.prnews.Constants
import com.rentemex.prnews.MyProgressDialog
import com.rentemex.prnews.R
import com.rentemex.prnews.activity.CategoryListActivity
import com.rentemex.prnews.adapter.LiveListAdapter
import com.rentemex.prnews.adapter.VideoCatAdapter
import com.rentemex.prnews.model.CategoryListData
import com.rentemex.prnews.model.HomeListDataNews
import com.rentemex.prnews.utils.BaseFragment

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

class LiveTvFragment : BaseFragment(), VideoCatAdapter.OnItemClick {
    /**
     * Taps in the horizontal category list reach this method because categoryListRight registers
     * the fragment with setClickListenerArv.
     */
    override fun onCatClick(categoryId: String?) {
        val intent = Intent(context, CategoryListActivity::class.java)
        // A null categoryId is stored as a null extra rather than skipped.
        intent.putExtra("CAT_ID", categoryId)
        startActivity(intent)
    }

    /**
     * homeArrayData must be assigned before newsList runs, because its response handler appends to
     * this lateinit list; the order of these steps keeps that true.
     */
    override fun initializations() {
        homeArrayData = ArrayList<HomeListDataNews>()
        // activity!! throws if the fragment is not attached at this point.
        val context: Context =
            activity!!
        val linearLayoutManager = LinearLayoutManager(context)
        // view!! requires onCreateView to have already returned the inflated layout.
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.layoutManager = linearLayoutManager
        val adapter = LiveListAdapter(
            activity!!,
            homeArrayData
        )
        recyclerView?.adapter = adapter


        // Both requests run in parallel, and their answers may arrive in either order.
        newsList()
        categoryListRight()
    }

    /**
     * These overrides are left empty; views are looked up from view inside each method instead.
     */
    override fun getIds(view: View) {}
    override fun handleListener() {}
    override fun onClick(v: View?) {}
    /**
     * Every later findViewById call goes through the view returned here, so none of them can run
     * before this.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.live_tv_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Playback starts only after the activity exists, because the MediaController is built
        // from activity.
        insitilization()
    }

    private fun insitilization() {

        // We need to create MediaController.
        val controller = MediaController(activity)
        // The same VideoView serves as both the anchor and the media player, so the controller's
        // play and pause buttons act on the view it sits over.
        controller.setAnchorView(view!!.findViewById<View>(R.id.myVideo) as VideoView)
        controller.setMediaPlayer(view!!.findViewById<View>(R.id.myVideo) as VideoView)
        // The URI is set on the view before start, so playback begins from this stream.
        val uri = Uri.parse("http://live.wmncdn.net/abstar/abstar.stream/index.m3u8")
        (view!!.findViewById<View>(R.id.myVideo) as VideoView).setMediaController(controller)
        (view!!.findViewById<View>(R.id.myVideo) as VideoView).setVideoURI(uri)
        (view!!.findViewById<View>(R.id.myVideo) as VideoView).start()
    }

    private lateinit var homeArrayData: ArrayList<HomeListDataNews>
    /**
     * Both requests are kept so that onDestroyView can cancel them if they are still pending.
     */
    private var newsRequest: StringRequest? = null
    private var categoryRequest: StringRequest? = null
    // Runs the category strip's auto-scroll until the view is destroyed.
    private val handler = Handler()
    private fun newsList() {
        // Both the success path and the error path below hide this progress display.
        showProgress("Please wait...")
        val request: StringRequest = object :
            StringRequest(
                Method.POST, Constants.NEWS_LIST_BY_CATEGORY_LIVE,
                Response.Listener { response ->
                    MyProgressDialog.hidePDialog()
                    Log.d("Response data >>>", response)
                    hideProgress()
                    try {
                        // nextValue returns a JSONObject only when the body is an object, and any
                        // other top-level value takes the else branch. Malformed text throws a
                        // JSONException, which the catch below handles.
                        val json =
                            JSONTokener(response).nextValue()
                        if (json is JSONObject) {

                            // A status that is missing, or that matches none of the three
                            // constants, falls through the when without any effect.
                            var status = ""
                            var message = ""
                            if (json.has(Constants.KEY_STATUS)) {
                                status = json.getString(Constants.KEY_STATUS)
                            }
                            if (json.has(Constants.KEY_RESPONSE)) {
                                message = json.getString(Constants.KEY_RESPONSE)
                            }
                            when {
                                status == Constants.STATUS_SUCCESS -> {
                                    val gson = Gson()
                                    // Gson maps the entire response body, status fields included,
                                    // onto one HomeListDataNews.
                                    val homeListData = gson.fromJson(
                                        response,
                                        HomeListDataNews::class.java
                                    )
                                    // Each successful response adds exactly one item, so repeated
                                    // calls would grow the list by one each time.
                                    homeArrayData.add(homeListData)
                                    val new_view =
                                        view!!.findViewById<RecyclerView>(R.id.recyclerView)
                                    // This fetches the adapter that initializations attached and
                                    // asks it to redraw from homeArrayData.
                                    val adapter = new_view.adapter
                                    adapter?.notifyDataSetChanged()

                                }
                                // Exception and failure statuses are silently ignored here, unlike
                                // in categoryListRight, which shows the server's message.
                                status == Constants.STATUS_EXCEPTION -> {
                                }
                                status == Constants.STATUS_FAILURE -> {}
                            }
                        } else {
                            Toast.makeText(
                                activity,
                                R.string.someting_went_wrong,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        Toast.makeText(
                            activity,
                            R.string.someting_went_wrong,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                },
                Response.ErrorListener { error ->
                    hideProgress()
                    // Any Volley error, whether a timeout or an HTTP failure, ends in the same
                    // generic toast.
                    Log.d("Volley..,.", "ErrorListener: " + error.message)
                    Toast.makeText(
                        activity,
                        R.string.someting_went_wrong,
                        Toast.LENGTH_SHORT
                    ).show()
                }) {
        }
        // This reference lets onDestroyView cancel the request. Volley does not deliver the
        // response of a cancelled request, so the view!! calls above are only reached while the
        // view exists.
        newsRequest = request
        AppController.getInstance()?.addToRequestQueue(request)
    }

    /**
     * Unlike newsList, this method shows no progress of its own, but both of its handlers still
     * call MyProgressDialog.hidePDialog.
     */
    private fun categoryListRight() {
        val request: StringRequest = object :
            StringRequest(
                Method.POST, Constants.URL_CATEGORY_LIST,
                Response.Listener { response ->
                    MyProgressDialog.hidePDialog()
                    Log.d("Response data >>>", response)
                    try {
                        val json =
                            JSONTokener(response).nextValue()
                        if (json is JSONObject) {
                            var status = ""
                            if (json.has(Constants.KEY_STATUS)) {
                                status = json.getString(Constants.KEY_STATUS)
                            }
                            var message = ""
                            if (json.has(Constants.KEY_RESPONSE)) {
                                message = json.getString(Constants.KEY_RESPONSE)
                            }
                            when {
                                status == Constants.STATUS_SUCCESS -> {
                                    // The whole response is parsed into one CategoryListData and
                                    // wrapped in a fresh one-element list that is handed to the
                                    // new adapter.
                                    val arrayData = ArrayList<CategoryListData>()
                                    val categoryListData = Gson().fromJson(
                                        response,
                                        CategoryListData::class.java
                                    )
                                    arrayData.add(categoryListData)

                                    // A horizontal layout manager is created and set again on
                                    // every successful answer, which replaces whatever the list
                                    // had before.
                                    val linearLayoutManager =
                                        LinearLayoutManager(
                                            activity!!,
                                            LinearLayoutManager.HORIZONTAL,
                                            false
                                        )
                                    val rv =
                                        view!!.findViewById<RecyclerView>(R.id.horiRecyclerView)
                                    rv?.layoutManager = linearLayoutManager
                                    val adapter =
                                        VideoCatAdapter(
                                            activity!!,
                                            arrayData
                                        )
                                    // This registration is what routes a tapped category to
                                    // onCatClick.
                                    adapter.setClickListenerArv(this@LiveTvFragment)
                                    val rvData =
                                        view!!.findViewById<RecyclerView>(R.id.horiRecyclerView)
                                    rvData?.adapter = adapter

                                    // Auto-scroll starts only after the adapter is attached,
                                    // because the runnable reads adapter.itemCount on each step.
                                    autoScroll(adapter, view!!.findViewById<RecyclerView>(R.id.horiRecyclerView))
                                }
                                // For these two statuses, the server's message field is shown as
                                // the toast text, and it stays at its default if the key is
                                // absent.
                                status == Constants.STATUS_EXCEPTION -> {
                                    Toast.makeText(activity, message, Toast.LENGTH_SHORT)
                                        .show()
                                }
                                status == Constants.STATUS_FAILURE -> {
                                    Toast.makeText(activity, message, Toast.LENGTH_SHORT)
                                        .show()
                                }
                            }
                        } else {
                            Toast.makeText(
                                activity,
                                R.string.someting_went_wrong,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        Toast.makeText(
                            activity,
                            R.string.someting_went_wrong,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                },
                Response.ErrorListener { error ->
                    MyProgressDialog.hidePDialog()
                    Log.d("Volley..,.", "ErrorListener: " + error.message)
                    Toast.makeText(
                        activity,
                        R.string.someting_went_wrong,
                        Toast.LENGTH_SHORT
                    ).show()
                }) {
        }
        // This is kept for cancellation in onDestroyView, just like newsRequest.
        categoryRequest = request
        AppController.getInstance()?.addToRequestQueue(request)
    }

    // Scrolls the category list one item forward every five seconds, wrapping around at the end
    fun autoScroll(adapter: VideoCatAdapter, horiRecyclerView: RecyclerView) {
        // The first step waits five seconds, and each later step is scheduled only from inside
        // run.
        handler.postDelayed(object : Runnable {
            var count = 0
            override fun run() {
                // The runnable keeps its own count across reposts and resets it once it reaches
                // itemCount; the last step goes back to the first item, so scrolling starts again
                // from the front instead of stopping at the end.
                if (count == adapter.itemCount) {
                    count = 0
                }
                // If itemCount is 0, the reset above leaves count at 0 and this test fails, so the
                // loop stops and does not repost itself.
                if (count < adapter.itemCount) {
                    // With 3 items, the positions go 1, 2, then 3 % 3 = 0; on the next run count
                    // equals 3, resets to 0, and scrolls to 1 again.
                    horiRecyclerView.smoothScrollToPosition(++count % adapter.itemCount)
                    handler.postDelayed(this, 5000)
                }
            }
        }, 5000)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Answers and scrolling have no view once it is gone; a new view asks and starts again.
        newsRequest?.cancel()
        categoryRequest?.cancel()
        // Passing null removes every pending runnable on this handler, which ends the auto-scroll
        // loop.
        handler.removeCallbacksAndMessages(null)
        hideProgress()
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * This returns a new fragment with no arguments bundle, because nothing has to be passed
         * in.
         */
        fun newInstance(): LiveTvFragment {
            return LiveTvFragment()
        }
    }
}
