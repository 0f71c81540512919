/*
 * Saves the current Firebase instance ID token and posts it to the server's user-detail endpoint,
 * together with the stored latitude, longitude and a geocoded address. onHandleIntent runs on the
 * IntentService worker thread, stores the token and calls sendRegistrationToServer, which queues a
 * Volley POST through AppController. The JSON reply is logged, and a toast shows it for exception
 * or failure statuses. getCompleteAddressString turns the stored coordinates into a newline-joined
 * address and returns an empty string on any exception.
 */
package com.rentemex.prnews.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.util.Log
import android.widget.Toast
import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.firebase.iid.FirebaseInstanceId
import com.rentemex.prnews.App.AppController
import com.rentemex.prnews.Constants
import com.rentemex.prnews.PreferenceStore
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import java.util.Locale

class RegistrationIntentService : IntentService("tag"), Constants
{

    override fun onHandleIntent(intent: Intent?) {
        val refreshedToken = FirebaseInstanceId.getInstance().token
        // Until a token exists there is nothing to store or send; onTokenRefresh starts this again.
        if (refreshedToken == null) return
        Log.d("Token >>>", "Refreshed token received")
        // The token is saved before the upload, so it is kept even if the request fails.
        PreferenceStore.getPreference(applicationContext).putString("TOKEN", refreshedToken)
        sendRegistrationToServer(refreshedToken)
    }

    private fun sendRegistrationToServer(refreshedToken: String) {
        val stringRequest = object : StringRequest(com.android.volley.Request.Method.POST, "https://api.example/app/userdetail.php", Response.Listener { response ->
            Log.d("Response data >>>", response)
            try {
                // nextValue lets a reply that is not an object, such as an array, reach the else
                // branch instead of throwing; malformed text throws JSONException, which is caught
                // below.
                val json = JSONTokener(response).nextValue()
                if (json is JSONObject) {
                    var status = ""
                    var responseMsg = ""
                    if (json.has(Constants.KEY_STATUS))
                        status = json.getString(Constants.KEY_STATUS)
                    if (json.has(Constants.KEY_RESPONSE))
                        responseMsg = json.getString(Constants.KEY_RESPONSE)
                    // A success status is only logged, exception and failure statuses also toast
                    // the server's message, and any other status is ignored.
                    if (status == Constants.STATUS_SUCCESS) {
                        Log.d("FCM response", responseMsg)
                    } else if (status == Constants.STATUS_EXCEPTION) {
                        Log.d("FCM response", responseMsg)
                        Toast.makeText(applicationContext, responseMsg, Toast.LENGTH_SHORT).show()
                    } else if (status == Constants.STATUS_FAILURE) {
                        Log.d("FCM response", responseMsg)
                        Toast.makeText(applicationContext, responseMsg, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Log.d("FCM response", "Unable to display response..")
                    Toast.makeText(applicationContext, "unable", Toast.LENGTH_SHORT).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                Log.d("FCM response", "Unable to display response..")
            }

        }, Response.ErrorListener { error ->
            Log.d("Volley..,.", "ErrorListener: " + error.message)
        }) {
            // Volley calls getParams while building the POST body, so the preferences and the
            // geocoder are read at send time, not when the request is created.
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val map = HashMap<String, String>()
                map.put("lat", PreferenceStore.getPreference(applicationContext).getString(Constants.KEY_LAT_PREF))
                map.put("token", "" + refreshedToken)
                map.put("lng", PreferenceStore.getPreference(applicationContext).getString(Constants.KEY_LONG_PREF))
                map.put("phone", "")
                map.put("address", getCompleteAddressString(applicationContext, PreferenceStore.getPreference(applicationContext).getString(Constants.KEY_LAT_PREF), PreferenceStore.getPreference(applicationContext).getString(Constants.KEY_LONG_PREF)))
                // the token is left out of the log
                Log.d("map >>>", map.filterKeys { it != "token" }.toString())

                return map
            }
        }
        // If getInstance returns null, the safe call skips the request without any log.
        AppController.getInstance()?.addToRequestQueue(stringRequest)
    }

    // Geocoder.getFromLocation blocks while it looks up the address.
    fun getCompleteAddressString(context: Context, LATITUDE: String, LONGITUDE: String): String {
        var strReturnedAddress = ""
        val geocoder = Geocoder(context, Locale.getDefault())
        try {
            // A stored coordinate that is not a number makes valueOf throw, and the catch then
            // returns "".
            val addresses = geocoder.getFromLocation(java.lang.Double.valueOf(LATITUDE), java.lang.Double.valueOf(LONGITUDE), 1)
            if (addresses != null) {
                // An empty result list makes this index throw, which also ends in "".
                val returnedAddress = addresses[0]
                val strReturnedAddr = StringBuilder("")
                for (i in 0..returnedAddress.maxAddressLineIndex) {
                    strReturnedAddr.append(returnedAddress.getAddressLine(i)).append("\n")

                }

                strReturnedAddress = strReturnedAddr.toString()
                Log.w("My address", strReturnedAddr.toString())
            } else {

                Log.w("My address", "No Address returned!")
            }
        } catch (e: Exception) {
            e.printStackTrace()

            Log.w("My address", "Canont get Address!")
        }

        return strReturnedAddress
    }

}
