/*
 * Shows the details of one news post. initializations starts a shimmer placeholder and posts the
 * intent's "ID" extra as post_id to the description endpoint through the AppController request
 * queue. Both the success and error listeners stop and hide the shimmer before doing anything
 * else. The reply's status field picks the outcome: success turns the whole reply into one
 * NewsDescriptionDatalList and shows it in a ViewPager, exception or failure show the reply's
 * message, and anything else shows a generic error.
 */
package com.rentemex.prnews.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.rentemex.prnews.App.AppController
import com.rentemex.prnews.Constants
import com.rentemex.prnews.MyProgressDialog
import com.rentemex.prnews.R
import com.rentemex.prnews.adapter.NewsDescriptionAdapter
import com.rentemex.prnews.model.NewsDescriptionDatalList
import com.rentemex.prnews.utils.BaseActivity

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_news_description.*

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

class NewsDescriptionActivity : BaseActivity() {

    /**
     * No views are looked up here, because the synthetic layout accessors provide them.
     */
    override fun getIds() {}

    override fun handleListener() {
        // The activity is its own click listener, and onClick routes clicks by view id.
        back.setOnClickListener(this@NewsDescriptionActivity)
    }

    override fun initializations() {
        parentShimmerLayout.startShimmerAnimation()
        getDescriptionData()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_description)
    }

    private fun getDescriptionData() {
        parentShimmerLayout.startShimmerAnimation()
        val stringReq = object : StringRequest(Request.Method.POST, Constants.NEWS_DESCRIPTTION_LIST,
                Response.Listener { response ->
                    MyProgressDialog.hidePDialog()
                    Log.d("Response data >>>", response)
                    parentShimmerLayout.stopShimmerAnimation()
                    parentShimmerLayout.visibility = View.GONE

                    try {
                        // JSONTokener lets a reply that is not a JSON object (an array or bare
                        // value) reach the generic error toast instead of a cast failure.
                        val json = JSONTokener(response).nextValue()
                        if (json is JSONObject) {
                            var status = ""
                            // The has checks leave status and message empty when keys are missing;
                            // an empty status matches no branch, so nothing is shown and the
                            // shimmer stays hidden.
                            if (json.has(Constants.KEY_STATUS)) {
                                status = json.getString(Constants.KEY_STATUS)
                            }
                            var message = ""
                            if (json.has(Constants.KEY_RESPONSE)) {
                                message = json.getString(Constants.KEY_RESPONSE)
                            }
                            if (status == Constants.STATUS_SUCCESS) {
                                val array = ArrayList<NewsDescriptionDatalList>()
                                val gson = Gson()
                                // The whole reply body, not a nested field, is mapped onto the
                                // model class.
                                val newsDescriptionDatalList = gson.fromJson(response, NewsDescriptionDatalList::class.java)
                                // The adapter takes a list, so the single parsed item is wrapped
                                // in a one-element list.
                                array.add(newsDescriptionDatalList)
                                val newsDescriptionAdapter = NewsDescriptionAdapter(this@NewsDescriptionActivity, array)
                                bannerViewPager.adapter = newsDescriptionAdapter
                            } else if (status == Constants.STATUS_EXCEPTION) {
                                Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
                            } else if (status == Constants.STATUS_FAILURE) {
                                Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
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
            parentShimmerLayout.stopShimmerAnimation()
            parentShimmerLayout.visibility = View.GONE
            Log.d("Volley..,.", "ErrorListener: " + error.message)
            Toast.makeText(applicationContext, R.string.someting_went_wrong, Toast.LENGTH_SHORT).show()
        }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                // The post id is read from the intent when Volley builds the body, and is sent as
                // a form field of the POST.
                val params = HashMap<String, String>()
                val postId: String = intent.getStringExtra("ID")
                params["post_id"] = postId
                return params
            }
        }
        // The safe call means the request is silently not queued if getInstance returns null.
        val controller = AppController.getInstance()
        controller?.addToRequestQueue(stringReq)
    }
}
