/*
 * Shows either a live TV or a video fragment in one container, picking the first from the intent's
 * "TYPE" extra and letting a bottom radio group switch between them. onCreate builds both
 * fragments and wires the radio listener before showing the requested one. The listener resets
 * both tab colours, then highlights the checked tab and swaps in its fragment. Every swap goes
 * through replaceFragments, so one fragment occupies R.id.container at a time.
 */
package com.rentemex.prnews.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup

import com.rentemex.prnews.R
import com.rentemex.prnews.fragments.LiveTvFragment
import com.rentemex.prnews.fragments.VideoFragment
import com.rentemex.prnews.utils.BaseActivity

class FragmentScreenActivity : BaseActivity() {

    /**
     * Assigned by manageAllFragment; reading it before that call throws, since it is lateinit.
     */
    private lateinit var liveTvFragment: LiveTvFragment
    private lateinit var videoFragment: VideoFragment

    override fun getIds() {

    }

    override fun handleListener() {
        // The back arrow closes the activity rather than switching tabs.
        findViewById<ImageView>(R.id.backFunction).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    override fun initializations() {

    }

    override fun onClick(v: View?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_screen_activity)
        // Must run before the TYPE branch below, which reads both fragment fields.
        manageAllFragment()
        manageBottomRGroup()

        // Kotlin's equals on a nullable String returns false for null, so a missing or unknown
        // TYPE leaves the container empty and no tab highlighted.
        if (intent.getStringExtra("TYPE").equals("LIVE")) {

            // On recreation the fragment manager restores the shown fragment itself, so it is not
            // added again.
            if (savedInstanceState == null) {

                replaceFragments(liveTvFragment)
                    // Only the colour changes here; the radio group's checked state is untouched,
                    // so its listener does not fire.
                    findViewById<RadioButton>(R.id.dashboardMyHomeButton).setBackgroundColor(Color.parseColor("#FF0000"))
                }

        }else if (intent.getStringExtra("TYPE").equals("VIDEO")){

            if (savedInstanceState == null) {

                replaceFragments(videoFragment)
                    findViewById<RadioButton>(R.id.dashboardVideoGalleryButton).setBackgroundColor(Color.parseColor("#FF0000"))
            }
        }
    }

    private fun manageAllFragment() {
        videoFragment = VideoFragment()
        liveTvFragment = LiveTvFragment()
    }

    private fun manageBottomRGroup() {
        findViewById<RadioGroup>(R.id.dashboardRGroup).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            // Reset both tabs before highlighting the selected one
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                findViewById<RadioButton>(R.id.dashboardMyHomeButton).setTextColor(getColor(R.color.colorWhite))
                findViewById<RadioButton>(R.id.dashboardMyHomeButton).setBackgroundColor(getColor(R.color.buttom_color))
                findViewById<RadioButton>(R.id.dashboardVideoGalleryButton).setTextColor(getColor(R.color.colorWhite))
                findViewById<RadioButton>(R.id.dashboardVideoGalleryButton).setBackgroundColor(getColor(R.color.buttom_color))

            } else {

                findViewById<RadioButton>(R.id.dashboardMyHomeButton).setTextColor(Color.parseColor("#FFFFFF"))
                findViewById<RadioButton>(R.id.dashboardVideoGalleryButton).setTextColor(Color.parseColor("#FFFFFF"))
                findViewById<RadioButton>(R.id.dashboardVideoGalleryButton).setBackgroundColor(Color.parseColor("#d20303"))
                findViewById<RadioButton>(R.id.dashboardMyHomeButton).setBackgroundColor(Color.parseColor("#d20303"))
            }

            // Example: tapping the video tab resets both tabs, swaps in videoFragment and paints
            // the video tab. An id matching neither branch leaves both tabs reset.
            when (checkedId) {
                R.id.dashboardVideoGalleryButton -> {
                    replaceFragments(videoFragment)
                    findViewById<RadioButton>(R.id.dashboardVideoGalleryButton).setTextColor(Color.parseColor("#FFFFFF"))
                    findViewById<RadioButton>(R.id.dashboardVideoGalleryButton).setBackgroundColor(Color.parseColor("#FF0000"))
                }
                R.id.dashboardMyHomeButton -> {
                    replaceFragments(liveTvFragment)
                    findViewById<RadioButton>(R.id.dashboardMyHomeButton).setTextColor(Color.parseColor("#FFFFFF"))
                    findViewById<RadioButton>(R.id.dashboardMyHomeButton).setBackgroundColor(Color.parseColor("#FF0000"))
                }
            }
        }
    })}

    /**
     * No back stack entry is added, so Back leaves the activity instead of returning to the
     * previous tab.
     */
    private fun replaceFragments(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .commit()
    }

    override fun onResume() {
        super.onResume()
        // New instances replace the fields, but the fragment on screen stays the old one until the
        // next tab change.
        manageAllFragment()
        manageBottomRGroup()
    }
}
