/*
 * Language picker: each of the two options saves its code ("en" or "hi") under KEY_LANGAUGE in
 * PreferenceStore, opens DashBoardActiivity with a custom animation and finishes this screen. The
 * preference is always written before the dashboard is started. The lifecycle hooks from
 * BaseActivity are left empty apart from attaching the two listeners.
 */
package com.rentemex.prnews.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.rentemex.prnews.Constants
import com.rentemex.prnews.PreferenceStore
import com.rentemex.prnews.R
import com.rentemex.prnews.utils.BaseActivity

import kotlinx.android.synthetic.main.activity_chose_language.*

class ChoseLanguageActivity : BaseActivity() {

    override fun getIds() {

    }

    override fun handleListener() {
        tvEnglish.setOnClickListener {
            PreferenceStore.getPreference(this).putString(Constants.KEY_LANGAUGE, "en")
            startActivity(Intent(this, DashBoardActiivity::class.java))
            // Must come right after startActivity to replace the default animation for that
            // transition.
            this.overridePendingTransition(R.anim.anim_for_stay, R.anim.enter_anim)
            // Finishing removes the picker from the back stack, so Back from the dashboard does
            // not return here.
            this.finish()
        }
        tvHindi.setOnClickListener {
            PreferenceStore.getPreference(this).putString(Constants.KEY_LANGAUGE, "hi")
            startActivity(Intent(this, DashBoardActiivity::class.java))
            this.overridePendingTransition(R.anim.anim_for_stay, R.anim.enter_anim)
            this.finish()
        }
    }

    override fun initializations() {

    }

    override fun onClick(v: View?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chose_language)
    }
}
