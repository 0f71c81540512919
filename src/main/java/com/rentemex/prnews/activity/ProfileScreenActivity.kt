/*
 * Handles the profile screen: it shows the address for the saved coordinates and either the stored
 * user details or a Google login option. Login runs in a fixed order. signIn opens the Google
 * account picker, onActivityResult hands the result to handleSignInResult, and that passes the
 * email and name to loginWithSocial. loginWithSocial posts them to the server, saves the returned
 * profile in PreferenceStore and moves on to ChoseLanguageActivity. The Google session is signed
 * out after the server accepts the login or whenever sign-in fails, so the saved preferences are
 * what identify the user.
 */
package com.rentemex.prnews.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.location.Geocoder
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.rentemex.prnews.App.AppController
import com.rentemex.prnews.Constants
import com.rentemex.prnews.MyProgressDialog
import com.rentemex.prnews.PreferenceStore
import com.rentemex.prnews.R
import com.rentemex.prnews.utils.BaseActivity

import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.activity_profile_screen.*

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

class ProfileScreenActivity : BaseActivity(),
        GoogleApiClient.OnConnectionFailedListener{

    /**
     * Built in manageGoogleSignIn. signIn and signOut both read it, so that method must run first
     * or the lateinit access throws.
     */
    private lateinit var mGoogleApiClient:GoogleApiClient
    private var mProgressDialog:ProgressDialog? = null
    private var loginButton:RelativeLayout? = null
    private var signUp:RelativeLayout? = null

    /**
     * Request code sent with the sign-in intent; onActivityResult only handles results that carry
     * this same value.
     */
    private val RC_SIGN_IN = 9001;

    override fun getIds() {

    }


    override fun handleListener() {

        // Opens the Google account picker; the outcome comes back through onActivityResult, not
        // here.
        loginWithGoogle.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                signIn()

            }

        })
        // Goes back by starting the dashboard and finishing this screen, so this screen does not
        // stay in the back stack.
        icBack.setOnClickListener {
            startActivity(Intent(this@ProfileScreenActivity, DashBoardActiivity::class.java))
            finish()

        }
    }

    override fun initializations() {
        manageGoogleSignIn()
        // Turns the saved coordinates into address text, shows it and also stores it under
        // KEY_ADDRESS; missing or unparseable coordinates give an empty string in both places.
        tvAddress.text = getCompleteAddressString(this, PreferenceStore.getPreference(this).getString(Constants.KEY_LAT_PREF),
                PreferenceStore.getPreference(this).getString(Constants.KEY_LONG_PREF))
        PreferenceStore.getPreference(this).putString(Constants.KEY_ADDRESS, getCompleteAddressString(this, PreferenceStore.getPreference(this).getString(Constants.KEY_LAT_PREF),
                PreferenceStore.getPreference(this).getString(Constants.KEY_LONG_PREF)))

        // A non-empty saved user ID counts as logged in, which hides the login options and shows
        // the stored name and email; otherwise the name block is hidden instead.
        if (PreferenceStore.getPreference(this@ProfileScreenActivity).getString(Constants.KEY_USER_ID_PREF) != "")
        {
            loginLayout.visibility = View.GONE
            tvUserName.text = PreferenceStore.getPreference(this@ProfileScreenActivity).getString(Constants.KEY_USER_NAME)
            tvEmail.text = PreferenceStore.getPreference(this@ProfileScreenActivity).getString(Constants.KEY_EMAIL)
        }
        else
        {
            nameLayout.visibility = View.GONE
        }


    }




    override fun onClick(v: View?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_screen)


    }

    private fun signIn() {
        val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    private fun manageGoogleSignIn() {
        // Requests the email scope on top of the default sign-in, because loginWithSocial sends
        // the email to the server.
        var gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()





        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and reports connection failures to onConnectionFailed.
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build()
    }


    private fun updateUI(signedIn: Boolean) {
    }

    private fun signOut() {
        // Ends only the Google session; the user data saved in preferences is left as it is.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(object: ResultCallback<Status> {
            override fun onResult(status: Status) {
                updateUI(false)
            }
        })
    }

    override fun onConnectionFailed(p0: ConnectionResult) {

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            handleSignInResult(result)
        }
    }

    /**
     * On success, sends the account's email and display name to the server login. A failed result
     * ends in a Google sign-out. An exception, including the one thrown when the account or its
     * inner account is null, shows a toast and also signs out.
     */
    private fun handleSignInResult(result: GoogleSignInResult) {
        try{
            Log.d("SignInGoogle", "handleSignInResult:" + result.isSuccess)
            if (result.isSuccess) {

                val acct = result.signInAccount
                val googleResponse = acct!!.account!!
                Log.d("GoogleRes_>>:", googleResponse.toString())
                val personName = acct.displayName
                val email = acct.email
                val personPhoto = acct.photoUrl
                Log.d("GoogleAccName>>:", personName)
                Log.d("GoogleAccEmail>>:", email)

                loginWithSocial(email,"google", personName)
                updateUI(true)
            }
            else{
                signOut()
            }
        }catch(e:Exception){
            Toast.makeText(this,R.string.sign_in_error,Toast.LENGTH_LONG).show()
            signOut()
        }

    }



    /**
     * Posts the account to LOGIN_URL through Volley. Both the success listener and the error
     * listener hide the progress dialog before doing anything else.
     */
    private fun loginWithSocial(email: String?, type: String, name: String?) {

        showProgress("Please Wait for server response...")
        val jsonObjReq = object : StringRequest(Request.Method.POST, Constants.LOGIN_URL,
                object : Response.Listener<String> {
                    override fun onResponse(response: String) {
                        MyProgressDialog.hidePDialog()

                        Log.d("Response data >>>", response)
                        try {
                            // nextValue returns whatever the body holds. Only a JSON object is
                            // handled; an array or a bare string shows the registration error
                            // toast.
                            val objResponse = JSONTokener(response).nextValue()
                            if (objResponse is JSONObject) {
                                // status and message stay empty when their keys are absent, so a
                                // response matching none of the three status constants shows
                                // nothing at all.
                                var status = ""
                                var message = ""
                                if (objResponse.has("status")) {
                                    status = objResponse.getString("status")
                                }
                                if (objResponse.has("response")) {
                                    message = objResponse.getString("response")
                                }

                                if (status == Constants.STATUS_SUCCESS) {

                                    // getJSONObject throws JSONException when data is missing,
                                    // which lands in the catch below. Inside data, optString gives
                                    // an empty string for any absent field.
                                    val userID = objResponse.getJSONObject("data").optString("id")
                                    val userName = objResponse.getJSONObject("data").optString("name")
                                    val email = objResponse.getJSONObject("data").optString("email")
                                    val phone = objResponse.getJSONObject("data").optString("phone")
                                    PreferenceStore.getPreference(this@ProfileScreenActivity).putString(Constants.KEY_USER_NAME,userName)
                                    PreferenceStore.getPreference(this@ProfileScreenActivity).putString(Constants.KEY_USER_ID_PREF,userID)
                                    PreferenceStore.getPreference(this@ProfileScreenActivity).putString(Constants.KEY_EMAIL,email)
                                    PreferenceStore.getPreference(this@ProfileScreenActivity).putString(Constants.KEY_PHONE_NUMBER,phone)
                                    PreferenceStore.getPreference(this@ProfileScreenActivity).putString(Constants.KEY_IAMGE_PROFILE,"")

                                    // Drops the Google session as soon as the server accepts the
                                    // login; from here on the saved preferences identify the user.
                                    signOut()

                                    var intent = Intent(this@ProfileScreenActivity, ChoseLanguageActivity::class.java)
                                    startActivity(intent)
                                    overridePendingTransition(R.anim.enter_anim, R.anim.anim_for_stay)

                                }

                                else if (status == Constants.STATUS_EXCEPTION) {
                                    Toast.makeText(this@ProfileScreenActivity, message, Toast.LENGTH_SHORT).show()
                                } else if (status == Constants.STATUS_FAILURE) {
                                    Toast.makeText(this@ProfileScreenActivity, message, Toast.LENGTH_SHORT).show()
                                    // For type "3", a second toast shows the message field after
                                    // the toast that showed the response field.
                                    var type = objResponse.optString("type")
                                    var errorMsg = objResponse.optString("message")
                                    if (type == "3")
                                    {
                                        Toast.makeText(this@ProfileScreenActivity, errorMsg, Toast.LENGTH_SHORT).show()
                                    }

                                }
                            } else {
                                Toast.makeText(this@ProfileScreenActivity, R.string.unable_to_register_user, Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            Toast.makeText(this@ProfileScreenActivity, R.string.unable_to_register_user, Toast.LENGTH_SHORT).show()
                        }

                    }
                }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                MyProgressDialog.hidePDialog()
                Log.d("Volley..,.", "ErrorListener: " + error.message)
                Toast.makeText(this@ProfileScreenActivity, R.string.someting_went_wrong, Toast.LENGTH_SHORT)
                        .show()
            }
        }) {

            @Throws(com.android.volley.AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                // String concatenation turns a null email or name into the literal text "null";
                // for example, a null name sends name=null. phone is always sent empty, and token
                // is read from the TOKEN preference.
                var map= HashMap<String,String>()
                map.put("email",""+email)
                map.put("name",""+name)
                map.put("phone","")
                map.put("token",PreferenceStore.getPreference(this@ProfileScreenActivity).getString("TOKEN"))

                // The token is kept out of the log
                Log.d("SignUpMAP",JSONObject(map.filterKeys { it != "token" }).toString())

                return map
            }


        }

        // The request is queued only when AppController.getInstance() returns non-null.
        AppController.getInstance()?.addToRequestQueue(jsonObjReq)
    }


    fun getCompleteAddressString(activity: Activity, LATITUDE:String, LONGITUDE:String):String {
        var strAdd = "";
        val geocoder = Geocoder(activity, Locale.getDefault())
        var strReturnedAddress=StringBuilder("");
        try {
            val addresses = geocoder.getFromLocation(LATITUDE.toDouble(), LONGITUDE.toDouble(), 1);
            if (addresses != null) {
                val returnedAddress = addresses[0];
                strReturnedAddress = StringBuilder("");
                // getMaxAddressLineIndex is -1 for an address without lines, which makes 0..-1 an
                // empty range and the result empty.
                for (i in 0..returnedAddress.getMaxAddressLineIndex()) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
            } else {
                Log.w("My address", "No Address returned!");
                return strAdd;
            }
        } catch (e:Exception) {
            e.printStackTrace();
            Log.w("My address", "Canont get Address!");
            return strAdd;
        }
        try {
            Log.w("My address", strReturnedAddress.toString());
        }
        catch (e:Exception){
            e.printStackTrace();
            Log.w("My address", "Canont get Address!");

        }
        return strAdd;
    }
}
