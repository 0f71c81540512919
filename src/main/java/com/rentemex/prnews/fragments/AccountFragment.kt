/*
 * Runs the account screen, which shows a street address geocoded from the saved latitude and
 * longitude, and either the saved user's name and email or the login layout. Tapping the Google
 * button calls signIn, which needs the GoogleApiClient that manageGoogleSignIn builds inside
 * initializations. The sign-in result comes back through onActivityResult to handleSignInResult,
 * which hands the email and name to loginWithSocial. That method posts them to the server and, on
 * success, saves the user fields in PreferenceStore, signs out of Google and opens
 * ChoseLanguageActivity. The queued request is kept in loginRequest so onDestroyView can cancel
 * it.
 */
package com.rentemex.prnews.fragments

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.location.Geocoder
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.CardView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.rentemex.prnews.App.AppController
import com.rentemex.prnews.Constants
import com.rentemex.prnews.MyProgressDialog
import com.rentemex.prnews.PreferenceStore
import com.rentemex.prnews.R
import com.rentemex.prnews.activity.ChoseLanguageActivity
import com.rentemex.prnews.utils.BaseFragment

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

class AccountFragment : BaseFragment(), GoogleApiClient.OnConnectionFailedListener {
    private var loginButton: RelativeLayout? = null
    private var signUp: RelativeLayout? = null
    /**
     * Holds the most recent login request and is replaced on each loginWithSocial call, so
     * onDestroyView cancels only the latest one.
     */
    private var loginRequest: StringRequest? = null
    override fun getIds(view: View) {}
    override fun handleListener() {
        // view!! throws if this runs while the fragment has no view.
        val loginWithGoogle = view!!.findViewById<View>(R.id.loginWithGoogle) as RelativeLayout
        loginWithGoogle.setOnClickListener { signIn() }
    }

    override fun initializations() {
        manageGoogleSignIn()
        val locationTv = view!!.findViewById<View>(R.id.tvAddress) as TextView
        // Gives an empty label when the saved coordinates can't be parsed or geocoded, because
        // getCompleteAddressString returns "" in those cases.
        locationTv.text = getCompleteAddressString(activity!!,
            PreferenceStore.getPreference(activity!!).getString(Constants.KEY_LAT_PREF),
            PreferenceStore.getPreference(activity!!).getString(Constants.KEY_LONG_PREF))
        // Geocodes the same coordinates a second time and saves the text under KEY_ADDRESS.
        PreferenceStore.getPreference(activity!!).putString(Constants.KEY_ADDRESS, getCompleteAddressString(activity!!,
            PreferenceStore.getPreference(
                activity!!).getString(Constants.KEY_LAT_PREF),
            PreferenceStore.getPreference(
                activity!!).getString(Constants.KEY_LONG_PREF)))
        // A saved user id that is not empty counts as logged in: the login layout is hidden and
        // the saved name and email are shown. Otherwise the name card is hidden instead.
        if (!PreferenceStore.getPreference(activity!!).getString(Constants.KEY_USER_ID_PREF).equals("")) {
            val loginLayout = view!!.findViewById<View>(R.id.loginLayout) as LinearLayout
            loginLayout.visibility = View.GONE
            val nameTv = view!!.findViewById<View>(R.id.tvUserName) as TextView
            nameTv.text = PreferenceStore.getPreference(activity!!).getString(Constants.KEY_USER_NAME)
            val emailTv = view!!.findViewById<View>(R.id.tvEmail) as TextView
            emailTv.text = PreferenceStore.getPreference(activity!!).getString(Constants.KEY_EMAIL)
        } else {
            val nameLayout = view!!.findViewById<View>(R.id.nameLayout) as CardView
            nameLayout.visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.account_fragment, container, false)
    }

    override fun onClick(v: View?) {}

    override fun onDestroyView() {
        super.onDestroyView()
        // A login answer has no screen to act on once the fragment has left.
        loginRequest?.cancel()
        // Closes the progress from loginWithSocial's showProgress, because a cancelled Volley
        // request delivers to neither of its listeners.
        hideProgress()
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    /**
     * Google sign in
     */
    private val RC_SIGN_IN = 9001
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Built by manageGoogleSignIn. enableAutoManage ties its connection to the host activity, and
     * connection failures reach onConnectionFailed.
     */
    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Requires manageGoogleSignIn to have run first so that mGoogleApiClient is set. The result
     * returns to onActivityResult tagged with RC_SIGN_IN.
     */
    private fun signIn() {
        val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

// Configure sign-in to request the user's ID, email address, and basic
// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
    private fun manageGoogleSignIn() {
        // requestEmail is what lets handleSignInResult read acct.email for the server login.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()

// Build a GoogleApiClient with access to the Google Sign-In API and the
// options specified by gso.
        mGoogleApiClient = GoogleApiClient.Builder(activity!!)
            .enableAutoManage(activity!!, this)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .build()
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {

        // Only logs the failure; the screen does not change.
        Log.d("onConnectionFailed", "onConnectionFailed:" + connectionResult)

    }

    private fun signOut() {
        // Clears the Google session. It runs after a failed or faulty sign-in and after the server
        // accepts the login, so no Google session is kept once the user id is saved.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback { updateUI(false) }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            handleSignInResult(result)
        }
    }

    private fun handleSignInResult(result: GoogleSignInResult) {
        try {
            Log.d("SignInGoogle", "handleSignInResult:" + result.isSuccess)
            if (result.isSuccess) {
                val acct = result.signInAccount
                // Throws when the result carries no account. The catch below turns that into an
                // error toast and a sign-out.
                val account=acct!!.account!!
                Log.d("GoogleRes_>>:",account.toString())
                val name = acct.displayName
                val email = acct.email
                val image = acct.photoUrl
                Log.d("GoogleAccName>>:", name)
                Log.d("GoogleAccEmail>>:", email)
                // The server call is asynchronous, so updateUI(true) runs right away, before any
                // reply arrives.
                loginWithSocial(email, "google", name)

                // Signed in successfully, show authenticated UI.
                updateUI(true)
            } else {
                // Signed out, show unauthenticated UI.
                signOut()
            }
        } catch (e: Exception) {
            // Catches every exception from the success path, including a null account or profile
            // field.
            Toast.makeText(activity!!, R.string.sign_in_error, Toast.LENGTH_LONG).show()
            signOut()
        }
    }

    private fun updateUI(signedIn: Boolean) {
    }


    /*******************************************************************/
    /*****
     * SOCIAL LOGIN ON SERVER
     */

    private fun loginWithSocial(email: String?, type: String, name: String?) {
        // The listeners below call MyProgressDialog.hidePDialog once the request finishes, whether
        // it succeeds or fails.
        showProgress("Please Wait for server response...")
        val strRequest = object : StringRequest(Request.Method.POST, Constants.LOGIN_URL, Response.Listener { response ->
            MyProgressDialog.hidePDialog()
            Log.d("Response data >>>", response)
            try {
                // nextValue returns whatever top-level value the text holds, such as an object,
                // array or string. Only a JSONObject is handled; anything else shows the "unable
                // to register" toast.
                val json = JSONTokener(
                    response).nextValue()
                if (json is JSONObject) {
                    var statusString = ""
                    var messageString = ""
                    // A missing "status" or "response" key leaves that string empty.
                    if (json.has("status")) statusString = json.getString("status")
                    if (json.has("response")) messageString = json.getString("response")
                    if (statusString == Constants.STATUS_SUCCESS) {
                        // getJSONObject throws JSONException if "data" is absent, which the catch
                        // below reports as a failed registration. optString gives "" for any field
                        // that is missing.
                        val userId = json.getJSONObject("data").optString("id")
                        val name = json.getJSONObject("data").optString("name")
                        val mail = json.getJSONObject("data").optString("email")
                        val phone = json.getJSONObject("data").optString("phone")
                        PreferenceStore.getPreference(activity!!).putString(Constants.KEY_USER_NAME, name)
                        // The saved user id is what initializations later checks to show the
                        // profile instead of the login layout.
                        PreferenceStore.getPreference(activity!!).putString(Constants.KEY_USER_ID_PREF, userId)
                        PreferenceStore.getPreference(activity!!).putString(Constants.KEY_EMAIL, mail)
                        PreferenceStore.getPreference(activity!!).putString(Constants.KEY_PHONE_NUMBER, phone)
                        PreferenceStore.getPreference(activity!!).putString(Constants.KEY_IAMGE_PROFILE, "")

                        // Signs out of Google only after the server fields are saved, then moves
                        // on to the language screen.
                        signOut()
                        val intent= Intent(activity!!, ChoseLanguageActivity::class.java)
                        startActivity(intent)
                        activity!!.overridePendingTransition(R.anim.enter_anim, R.anim.anim_for_stay)
                    } else if (statusString != Constants.STATUS_EXCEPTION) {
                        if (statusString == Constants.STATUS_FAILURE) {
                            Toast.makeText(activity!!, messageString, Toast.LENGTH_SHORT).show()
                            val type = json.optString("type")
                            val message = json.optString("message")
                            if (type.equals("3")) Toast.makeText(activity!!, message, Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    Toast.makeText(activity!!, R.string.unable_to_register_user, Toast.LENGTH_SHORT).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                Toast.makeText(activity!!, R.string.unable_to_register_user, Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener { error ->
            MyProgressDialog.hidePDialog()
            // Shows a generic error toast for network failures and HTTP error responses.
            Log.d("Volley..,.", "ErrorListener: " + error.message)
            Toast.makeText(activity!!, R.string.someting_went_wrong, Toast.LENGTH_SHORT).show()
        }) {

            // Volley calls this when it builds the POST body. The + "" turns a null email or name
            // into the text "null".
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["email"] = email + ""
                params["name"] = name + ""
                params["phone"] = ""
                // Reads the token saved under the "TOKEN" key and sends it with the other fields.
                params["token"] = PreferenceStore.getPreference(
                    activity!!).getString("TOKEN")
                // The token is left out of the log
                Log.d("SignUpMAP", JSONObject(params - "token").toString())
                return params
            }
        }
        // Assigned before queuing, so onDestroyView can cancel the request from this point on.
        loginRequest = strRequest
        // If AppController.getInstance() returns null, nothing is queued, and the progress opened
        // above stays until onDestroyView hides it.
        AppController.getInstance()?.addToRequestQueue(strRequest)
    }



    /**
     * Returns the address lines of the first geocoder match, each followed by a newline, or ""
     * when parsing, lookup or indexing fails.
     */
    fun getCompleteAddressString(activity: Activity, LATITUDE: String,
                                 LONGITUDE: String): String {
        var  strAdd = ""
        val geocoder = Geocoder(activity, Locale.getDefault())
        try {
            val addresses = geocoder.getFromLocation(LATITUDE.toDouble(),
                LONGITUDE.toDouble(), 1)
            // Only null is checked here. An empty list makes addresses[0] throw, and the catch
            // returns "".
            if (addresses != null) {
                val returnedAddress = addresses[0]
                val strReturnedAddress = StringBuilder("")
                // The range includes its end point, so a maxAddressLineIndex of 1 appends two
                // lines, giving "a\nb\n". A value of -1 appends nothing.
                for (i in 0..returnedAddress
                    .maxAddressLineIndex) {
                    strReturnedAddress
                        .append(returnedAddress.getAddressLine(i))
                        .append("\n")
                }
                strAdd = strReturnedAddress.toString()
                Log.w("My address", strReturnedAddress.toString())
            } else {
                Log.w("My address", "No Address returned!")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("My address", "Canont get Address!")
        }

        return strAdd
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment AccountFragment.
         */
        fun newInstance(): AccountFragment {
            // Creates the fragment with no arguments bundle, because it reads everything it needs
            // from PreferenceStore.
            val fragment = AccountFragment()
            return fragment
        }
    }
}// Required empty public constructor
