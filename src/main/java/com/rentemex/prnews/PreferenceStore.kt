/*
 * Wraps one SharedPreferences file behind a lazily created shared instance. Every accessor
 * dereferences the companion's preferences field with !!, so getPreference must run before any
 * read or write. Writes use commit, which saves synchronously.
 */
package com.rentemex.prnews

import android.content.Context
import android.content.SharedPreferences

class PreferenceStore : Constants {


    fun putString(key: String, value: String) {
        preferences!!.edit().putString(key, value).commit()
    }

    fun getString(key: String): String {
        return preferences!!.getString(key, "")
    }

    fun putBoolean(key: String, value: Boolean) {
        preferences!!.edit().putBoolean(key, value).commit()
    }

    /**
     * Returns true when the key is absent, unlike the two boolean getters below, which return
     * false.
     */
    fun getBooleanLocation(key: String): Boolean {
        return preferences!!.getBoolean(key, true)
    }

    fun getBooleanNotificationChat(key: String): Boolean {
        return preferences!!.getBoolean(key, false)
    }

    fun getBooleanBusinessStatus(key: String): Boolean {
        return preferences!!.getBoolean(key, false)
    }


    fun putInt(key: String, value: Int) {
        preferences!!.edit().putInt(key, value).commit()
    }


    /**
     * A missing key reads as -1, so a stored -1 can't be told apart from an absent key.
     */
    fun getInt(key: String): Int {
        return preferences!!.getInt(key, -1)
    }

    /**
     * Resets the user id, name, location and profile fields to empty strings instead of removing
     * them, sets IS_GET_DATA_USING_LATLONG back to true, and saves all of it in one commit.
     */
    fun flashWholePreferences(applicationContext: Context) {
        val editor = preferences!!.edit()

        editor.putString(Constants.KEY_USER_ID_PREF, "")
        editor.putString(Constants.KEY_USER_NAME, "")
        editor.putString(Constants.KEY_LAT_PREF, "")
        editor.putString(Constants.KEY_LONG_PREF, "")
        editor.putString(Constants.KEY_STATE_PREF, "")
        editor.putString(Constants.KEY_COUNTRY_PREF, "")
        editor.putString(Constants.KEY_MOBILE_NUMBER, "")
        editor.putString(Constants.KEY_IAMGE_PROFILE, "")
        editor.putBoolean(Constants.IS_GET_DATA_USING_LATLONG, true)

        editor.commit()
    }


    companion object {

        private var preferences: SharedPreferences? = null
        private var preferenceStore: PreferenceStore? = null

        /**
         * Both fields are filled once and then reused, so only the first caller's context opens
         * the preferences file.
         */
        fun getPreference(context: Context): PreferenceStore {

            if (preferences == null) {
                preferences = context.getSharedPreferences(Constants.SHARED_PREFERENCE, Context.MODE_MULTI_PROCESS)
            }
            if (preferenceStore == null) {
                preferenceStore = PreferenceStore()
            }
            return preferenceStore as PreferenceStore
        }
    }
}
