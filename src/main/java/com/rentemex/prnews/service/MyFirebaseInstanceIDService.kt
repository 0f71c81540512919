/*
 * Whenever Firebase refreshes the instance ID token, this service starts
 * RegistrationIntentService, which fetches, stores and uploads the new token.
 */
package com.rentemex.prnews.service

import android.content.Intent
import com.google.firebase.iid.FirebaseInstanceIdService
import com.rentemex.prnews.Constants

class MyFirebaseInstanceIDService:FirebaseInstanceIdService(),Constants
{
    override fun onTokenRefresh()
    {
        super.onTokenRefresh()
        val intent = Intent(this, RegistrationIntentService::class.java)
       startService(intent)
    }
}
