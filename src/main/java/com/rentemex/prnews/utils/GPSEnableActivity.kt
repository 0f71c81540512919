/*
 * Screen whose only job is to send the user to the system location settings and come back.
 * onCreate shows a toast and opens the settings for a result. When that result arrives under this
 * screen's own request code, the screen sets RESULT_OK and finishes, whatever the user did in the
 * settings.
 */
package com.rentemex.prnews.utils

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

/**
 * Tells the user that GPS is off and opens the location settings; when the user comes back it
 * finishes, so the screen that started it gets its result.
 */
class GPSEnableActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Toast.makeText(this, "GPS is off: please turn on location", Toast.LENGTH_LONG).show()
        startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_SETTINGS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SETTINGS) {
            // RESULT_OK only means the user came back from settings. It says nothing about whether
            // a location provider is now on.
            setResult(RESULT_OK)
            finish()
        }
    }

    companion object {
        private const val REQUEST_SETTINGS = 1
    }
}
