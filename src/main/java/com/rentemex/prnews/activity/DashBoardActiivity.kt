/*
 * Hosts the main news dashboard: a bottom radio group swaps fragments in one container, toolbar
 * icons jump to the live fragment or the profile screen, and two side drawers are built from
 * inflated layouts sized to 80% of the screen width. onCreate reads the screen metrics, applies
 * the saved language to the toolbar title, starts the registration service, registers a local
 * broadcast receiver and sends the category request whose result fills the right drawer's list.
 * The fragment instances are created once in manageAllFragment and reused for every swap, so they
 * must exist before any click or the first add reads them. The back key exits only on a second
 * press within a delay window.
 */
package com.rentemex.prnews.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.rentemex.prnews.App.AppController
import com.rentemex.prnews.Constants
import com.rentemex.prnews.MyProgressDialog
import com.rentemex.prnews.PreferenceStore
import com.rentemex.prnews.R
import com.rentemex.prnews.adapter.RightSideCategoryListAdapter
import com.rentemex.prnews.fragments.AccountFragment
import com.rentemex.prnews.fragments.HomeFirstFragment
import com.rentemex.prnews.fragments.LatestFragment
import com.rentemex.prnews.fragments.LiveTvFragment
import com.rentemex.prnews.fragments.ProductAllFragment
import com.rentemex.prnews.fragments.ShowFragment
import com.rentemex.prnews.fragments.VideoFragment
import com.rentemex.prnews.helper.LocaleHelper
import com.rentemex.prnews.model.CategoryListData
import com.rentemex.prnews.service.RegistrationIntentService
import com.rentemex.prnews.utils.BaseActivity

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Implements the interaction interfaces of six fragment types so that any of them can call back
 * into this one activity.
 */
class DashBoardActiivity : BaseActivity(), LatestFragment.OnFragmentInteractionListener, HomeFirstFragment.OnFragmentInteractionListener,
    LiveTvFragment.OnFragmentInteractionListener, ProductAllFragment.OnFragmentInteractionListener,
    VideoFragment.OnFragmentInteractionListener, AccountFragment.OnFragmentInteractionListener {
    /**
     * Shows the received Uri as text in a short toast and does nothing else.
     */
    override fun onFragmentInteraction(uri: Uri) {
        Toast.makeText(this@DashBoardActiivity, uri.toString() + "", Toast.LENGTH_SHORT).show()
    }


    /**
     * Assigned in getIds; setUpToolbar reads it, so getIds must have run first or the lateinit
     * access throws UninitializedPropertyAccessException.
     */
    private lateinit var mToolBar: Toolbar
    private var mDrawerLayout: DrawerLayout? = null
    private lateinit var toolBarTitel: TextView
    private var imghome: ImageView? = null
    private var ivProfile: ImageView? = null
    private lateinit var latestFragment: LatestFragment
    private var showFragment: ShowFragment? = null
    private lateinit var videoFragment: VideoFragment
    private lateinit var liveFragment: LiveTvFragment
    private var accountFragment: AccountFragment? = null
    private var leftSideDrawerView: RelativeLayout? = null
    private lateinit var homeFirstFragment: HomeFirstFragment
    private var rightSideDrawerRecyclerView: RecyclerView? = null
    /**
     * Pixel size of the default display, filled in onCreate before either drawer is built; each
     * drawer takes 80% of screenWidth.
     */
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    private var drawerMenuView: LinearLayout? = null
    /**
     * True only during the window after a first back press; backButton sets it and a delayed
     * runnable clears it.
     */
    private var isExitApp: Boolean = false
    private var tvSetting: TextView? = null
    private var tvAddress: TextView? = null
    private var toolSearch: ImageView? = null
    private var icLive: ImageView? = null
    private var drawerUploadNews: TextView? = null

    // Receives "notificationOthers" local broadcasts
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
        }
    }

    /**
     * Binds the toolbar and both drawer containers; mDrawerLayout stays null until this runs, and
     * the drawer toggles dereference it with !!.
     */
    override fun getIds() {
        mToolBar = findViewById(R.id.toolbar)
        drawerMenuView = findViewById<View>(R.id.drawerMenuLLayout) as LinearLayout
        mDrawerLayout = findViewById<View>(R.id.drawer_layout) as DrawerLayout
    }


    override fun handleListener() {
        // Opens FragmentScreenActivity with TYPE set to LIVE; the extra is the only value passed
        // to that screen.
        findViewById<RadioButton>(R.id.dashboardWinnerRButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(this@DashBoardActiivity, FragmentScreenActivity::class.java)
                intent.putExtra("TYPE", "LIVE")
                startActivity(intent)
                overridePendingTransition(R.anim.anim_for_stay, R.anim.enter_anim)
            }

        })
        // Same launch as the button above, but with TYPE set to VIDEO.
        findViewById<RadioButton>(R.id.dashboardLastpubliRButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(this@DashBoardActiivity, FragmentScreenActivity::class.java)
                intent.putExtra("TYPE", "VIDEO")
                startActivity(intent)
                overridePendingTransition(R.anim.anim_for_stay, R.anim.enter_anim)
            }

        })

        // Toggles the right-hand drawer: closes it when it is open, opens it otherwise.
        findViewById<ImageView>(R.id.moreDrawer).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (mDrawerLayout!!.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout!!.closeDrawer(Gravity.RIGHT)
                } else {
                    mDrawerLayout!!.openDrawer(Gravity.RIGHT)
                }
            }

        })

    }

    override fun onClick(p0: View?) {


    }

    /**
     * manageAllFragment must run before addFirstFragment, because the lateinit fragments are read
     * there. Live is the first fragment shown; a recreated dashboard keeps the one it restored.
     */
    override fun initializations() {
        manageBottomRGroup()
        manageAllFragment()
        // The null check keeps a fragment restored after recreation from getting a second one
        // added on top, since addFirstFragment uses add rather than replace.
        if (supportFragmentManager.findFragmentById(R.id.myHomeFragmentContainer) == null) addFirstFragment(liveFragment)
        // Sets the literal title Live; whichever of this call and updateViews runs last decides
        // the title that is shown.
        setUpToolbar(R.drawable.header_iconsss, "Live")


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dash_board_actiivity)

        // Reads the full display size in pixels; for example, a screen 1080 pixels wide gives each
        // drawer a width of 864 pixels.
        var wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        var dim = DisplayMetrics();
        wm.defaultDisplay.getMetrics(dim);
        this.screenWidth = dim.widthPixels;
        this.screenHeight = dim.heightPixels;

        // Applies the language code saved in preferences to the toolbar title; setUpToolbar needs
        // mToolBar already bound.
        updateViews(PreferenceStore.getPreference(this@DashBoardActiivity).getString(Constants.KEY_LANGAUGE))

        // Starts the registration service on every creation of the dashboard, recreations
        // included.
        startService(Intent(this@DashBoardActiivity, RegistrationIntentService::class.java))
        // Registered on the application context's LocalBroadcastManager; onDestroy unregisters the
        // same receiver instance, so registration and removal stay paired.
        LocalBroadcastManager.getInstance(getApplicationContext())
            .registerReceiver(mMessageReceiver, IntentFilter("notificationOthers"));

        // Sends the category request before the right drawer exists; Volley delivers responses on
        // the main thread, so the callback only runs after onCreate returns and
        // rightSideDrawerRecyclerView has been looked up.
        categoryListRight()
        manageLeftSideDrawer()
        manageRightSideDrawer()

    }


    /**
     * Binds the toolbar's child views and wires their clicks; menu is the drawable id for the home
     * icon and titleStr the title text. Calling it again rebinds the same views and replaces their
     * listeners.
     */
    private fun setUpToolbar(menu: Int, titleStr: String) {
        mToolBar.contentInsetStartWithNavigation = 0
        toolBarTitel = mToolBar.findViewById(R.id.toolbar_title)
        imghome = mToolBar.findViewById(R.id.home)
        icLive = mToolBar.findViewById(R.id.icLive)
        ivProfile = mToolBar.findViewById(R.id.ivProfile)
        imghome!!.setImageResource(menu)
        toolBarTitel.text = titleStr
        // Clearing the navigation icon, together with the zero start inset, lets the custom title
        // layout begin at the toolbar's edge.
        mToolBar.navigationIcon = null
        imghome!!.setOnClickListener { }

        icLive!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // liveFragment is lateinit, so this click needs manageAllFragment to have run.
                replaceFragments(liveFragment)

            }

        })

        ivProfile!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Starts the profile screen and finishes the dashboard, so the dashboard is no
                // longer on the back stack.
                startActivity(Intent(this@DashBoardActiivity,ProfileScreenActivity::class.java))
                overridePendingTransition(R.anim.anim_for_stay, R.anim.enter_anim)
                finish()
            }

        })
    }


    private fun manageBottomRGroup() {


        // Every check change first resets all five buttons to the dark default color and then
        // colors only the checked one, so exactly one label is highlighted.
        findViewById<RadioGroup>(R.id.dashboardRGroupButton).setOnCheckedChangeListener(object :
            RadioGroup.OnCheckedChangeListener {

            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                findViewById<RadioButton>(R.id.dashboardLive).setTextColor(Color.parseColor("#060606"))
                findViewById<RadioButton>(R.id.dashboardUser).setTextColor(Color.parseColor("#060606"))
                findViewById<RadioButton>(R.id.dashboardMenu).setTextColor(Color.parseColor("#060606"))
                findViewById<RadioButton>(R.id.dashBoardVideo).setTextColor(Color.parseColor("#060606"))
                findViewById<RadioButton>(R.id.dashboardLatest).setTextColor(Color.parseColor("#060606"))


                // Each content tab maps to one reused fragment instance; Menu toggles the left
                // drawer instead of swapping content.
                when (checkedId) {

                    R.id.dashboardLive -> {
                        findViewById<RadioButton>(R.id.dashboardLive).setTextColor(Color.parseColor("#a7527b"))
                        replaceFragments(liveFragment)
                    }
                    R.id.dashboardUser -> {
                        findViewById<RadioButton>(R.id.dashboardUser).setTextColor(Color.parseColor("#a7527b"))
                        replaceFragments(homeFirstFragment)
                    }
                    R.id.dashBoardVideo -> {
                        findViewById<RadioButton>(R.id.dashBoardVideo).setTextColor(Color.parseColor("#a7527b"))
                        replaceFragments(videoFragment)
                    }
                    R.id.dashboardLatest -> {
                        findViewById<RadioButton>(R.id.dashboardLatest).setTextColor(Color.parseColor("#a7527b"))
                        replaceFragments(latestFragment)
                    }
                    R.id.dashboardMenu -> {
                        findViewById<RadioButton>(R.id.dashboardMenu).setTextColor(Color.parseColor("#a7527b"))


                        if (mDrawerLayout!!.isDrawerOpen(Gravity.LEFT)) {
                            mDrawerLayout!!.closeDrawer(Gravity.LEFT)
                        } else {
                            mDrawerLayout!!.openDrawer(Gravity.LEFT)
                        }
                        // Checking Live here fires this listener again with dashboardLive, which
                        // recolors Live and shows liveFragment; choosing Menu therefore ends with
                        // the Live tab selected and the left drawer toggled.
                        findViewById<RadioButton>(R.id.dashboardLive).isChecked = true
                    }

                }
            }
        })

    }


    /**
     * Creates one instance of each fragment; initializations calls it before addFirstFragment, and
     * every tab switch reuses these same objects.
     */
    private fun manageAllFragment() {
        latestFragment = LatestFragment()
        showFragment = ShowFragment()
        videoFragment = VideoFragment()
        liveFragment = LiveTvFragment()
        accountFragment = AccountFragment()
        homeFirstFragment = HomeFirstFragment()
    }

    /**
     * Adds without checking the container; initializations calls it only when the container holds
     * no fragment.
     */
    private fun addFirstFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().add(R.id.myHomeFragmentContainer, fragment).commit()

    }

    /**
     * Replace removes whatever the container holds and adds fragment, with no back-stack entry;
     * onBackPressed does not pop fragments either, so back never returns to an earlier tab.
     */
    private fun replaceFragments(fragment: Fragment) {

        var fm = supportFragmentManager
        fm.beginTransaction()
            .replace(R.id.myHomeFragmentContainer, fragment)
            .commit()

    }


    /**
     * Two-press exit: the first press shows a snackbar and arms isExitApp, and a second press
     * before Constants.DELAY_APP_EXIT milliseconds pass finishes the activity. With a delay of
     * 2000 ms, presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms show the snackbar
     * twice.
     */
    fun backButton() {
        if (isExitApp) {
            finish()
        } else {
            Snackbar.make(findViewById(R.id.activity_dashboard), R.string.press_again_to_exit, Snackbar.LENGTH_SHORT)
                .show()
            isExitApp = true
            // Handler() binds to the calling thread's looper, the main one here, so the reset runs
            // on the UI thread alongside onBackPressed and needs no locking.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    isExitApp = false
                }

            }, Constants.DELAY_APP_EXIT.toLong())
        }

    }

    /**
     * Never calls super, so the system back action only ever goes through backButton.
     */
    override fun onBackPressed() {
        backButton()

    }

    /**
     * Inflates the left drawer content with no parent, so its layout params are set by hand: 80%
     * of screenWidth wide and full height.
     */
    private fun manageLeftSideDrawer(){
        leftSideDrawerView = LayoutInflater.from(this).inflate(R.layout.left_side_drawer, null) as RelativeLayout
        leftSideDrawerView!!.setLayoutParams(LinearLayout.LayoutParams((screenWidth * (0.80f)).toInt(), LinearLayout.LayoutParams.MATCH_PARENT))

        var drawerUserNameTView: TextView = leftSideDrawerView!!.findViewById(R.id.drawerUserNameTView)
        tvSetting = leftSideDrawerView!!.findViewById(R.id.drawerSetting)
        drawerUploadNews = leftSideDrawerView!!.findViewById(R.id.drawerUploadNews)
        var drawerProfile : TextView = leftSideDrawerView!!.findViewById(R.id.drawerProfile)

        tvSetting!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(this@DashBoardActiivity,ChoseLanguageActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.anim_for_stay, R.anim.enter_anim)
                // Finishes the dashboard after opening language selection, like the profile entry
                // below.
                finish()
            }

        })
        drawerUploadNews!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Users with no stored user id get a prompt to log in; everyone else gets the
                // media type dialog.
                if (PreferenceStore.getPreference(this@DashBoardActiivity).getString(Constants.KEY_USER_ID_PREF).equals("")) {
                    showToast("Please login to upload the news")
                } else {

                    showChooseMediaTypeDialog(this@DashBoardActiivity, "Select Media Type")
                }


            }

        })

        drawerProfile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(this@DashBoardActiivity,ProfileScreenActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.anim_for_stay, R.anim.enter_anim)
                finish()

            }

        })

        // The left drawer content is attached only if this container exists in the current layout;
        // otherwise the inflated view is built but never shown.
        var drawerMenuLLayoutRight = findViewById<LinearLayout>(R.id.drawerMenuLLayoutRight)
        if (drawerMenuLLayoutRight != null) {
            drawerMenuLLayoutRight.addView(leftSideDrawerView)
        }
    }

    /**
     * Shows a custom, non-cancelable dialog offering video, audio or image upload. The activity
     * parameter only styles and inflates the dialog; every launch uses this dashboard as its
     * context.
     */
    fun showChooseMediaTypeDialog(activity: Activity, message: String) {

        val alertDialogBuilder = AlertDialog.Builder(activity, R.style.ForgotP)
        val dialogView = activity.layoutInflater.inflate(R.layout.media_type_dialog2, null)
        alertDialogBuilder.setView(dialogView) // main-layout
        val alertDialog = alertDialogBuilder.create()
        alertDialog.setCancelable(false) // setCancelable(false) if don't want to support back button of mobile.

        val messageDialog = dialogView.findViewById<TextView>(R.id.messageDialog)
        messageDialog.text = message

        val tvvideo = dialogView.findViewById<TextView>(R.id.tvvideo)
        val tvaudio = dialogView.findViewById<TextView>(R.id.tvaudio)

        val tvImage = dialogView.findViewById<TextView>(R.id.tvImage)
        tvvideo.setOnClickListener {
            try {
                // The chosen type is stored in preferences and also passed as the upload_type
                // extra, so MyVideoUpload receives it both ways.
                PreferenceStore.getPreference(this@DashBoardActiivity).putString("upload_type", "video")
                val intent = Intent(this@DashBoardActiivity, MyVideoUpload::class.java)
                intent.putExtra("upload_type", "video");
                startActivity(intent)

            } catch (e: Exception) {

            }
            // Dismissed whether or not the launch threw, because the catch block ends without
            // rethrowing.
            alertDialog.dismiss()
        }

        tvaudio.setOnClickListener {
            try {
                PreferenceStore.getPreference(this@DashBoardActiivity).putString("upload_type", "audio")
                val intent = Intent(this@DashBoardActiivity, MyVideoUpload::class.java)
                intent.putExtra("upload_type", "audio");
                startActivity(intent)

            } catch (e: Exception) {

            }
            alertDialog.dismiss()
        }

        tvImage.setOnClickListener {
            try {
                // Image uploads go to a separate activity and set no upload_type.
                val intent = Intent(this@DashBoardActiivity, UploadImageActivity::class.java)
                startActivity(intent)

            } catch (e: Exception) {

            }
            alertDialog.dismiss()
        }

        // The back key closes the dialog
        alertDialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            // setCancelable(false) also turns off cancel on back, so this listener brings back
            // dismissal by the back key while taps outside still do nothing. Returning true marks
            // the key as consumed; other keys pass through.
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alertDialog.dismiss()
                    return true
                }
                return false
            }
        })
        alertDialog.show()


    }

    /**
     * The title string is read from the resources of the context that LocaleHelper.setLocale
     * returns for languageCode, not from this activity's own resources.
     */
    private fun updateViews(languageCode: String) {
        val context: Context = LocaleHelper.setLocale(this, languageCode)
        var resources: Resources = context.getResources()
        setUpToolbar(R.drawable.header_iconsss, resources.getString(R.string.home))


    }

    /**
     * Builds the right drawer the same way as the left, 80% wide and full height, and keeps its
     * RecyclerView for categoryListRight's response; it is added only if getIds found
     * drawerMenuView.
     */
    private fun manageRightSideDrawer() {

        val rightSideDrawerView = LayoutInflater.from(this).inflate(R.layout.right_side_drawer_layout, null) as RelativeLayout
        rightSideDrawerView.setLayoutParams(LinearLayout.LayoutParams((screenWidth * (0.80f)).toInt(), LinearLayout.LayoutParams.MATCH_PARENT))
        rightSideDrawerRecyclerView = rightSideDrawerView.findViewById(R.id.rightSideDrawerRecyclerView)
        if (drawerMenuView != null) {
            drawerMenuView!!.addView(rightSideDrawerView)
        }


    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Undoes the registration made in onCreate; without it the manager would keep this receiver
     * registered after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver)
    }


    /**
     * Posts to the category URL with no parameters; both callbacks hide the progress dialog, then
     * success fills the right drawer list and errors show a toast.
     */
    private fun categoryListRight() {

        var stringRequest = object : StringRequest(Request.Method.POST, Constants.URL_CATEGORY_LIST, object :
            Response.Listener<String> {
            override fun onResponse(response: String?) {
                MyProgressDialog.hidePDialog()
                Log.d("Response data >>>", response)
                try {

                    // nextValue returns the top-level JSON value; anything other than an object,
                    // such as an array or a bare string, is treated as a failure.
                    val obj: Any? = JSONTokener(response).nextValue()
                    if (!(obj is JSONObject)) {
                        Toast.makeText(applicationContext, R.string.someting_went_wrong, Toast.LENGTH_SHORT).show()
                    } else {
                        // A missing status or response key leaves message or result empty instead
                        // of throwing.
                        var message = ""
                        if (obj.has(Constants.KEY_STATUS)) {
                            message = obj.getString(Constants.KEY_STATUS)
                        } else {
                            message = ""
                        }
                        var result = ""
                        if (obj.has(Constants.KEY_RESPONSE)) {
                            result = obj.getString(Constants.KEY_RESPONSE)
                        } else {
                            result = ""
                        }

                        // Only the three known statuses are handled; any other status leaves the
                        // drawer untouched and shows nothing.
                        if (message == Constants.STATUS_SUCCESS) {

                            val categoryListData: ArrayList<CategoryListData> = arrayListOf()
                            // Gson maps the whole response body, not just the response field, into
                            // a single CategoryListData, and the adapter gets a one-element list
                            // holding it.
                            val categoryList1 = Gson().fromJson<CategoryListData>(response, CategoryListData::class.java)
                            categoryListData.add(categoryList1)

                            val llmanager = LinearLayoutManager(this@DashBoardActiivity)


                            // The view is null if the drawer layout has no such id; then the data
                            // is parsed but never shown.
                            if (rightSideDrawerRecyclerView != null) {
                                rightSideDrawerRecyclerView!!.setLayoutManager(llmanager)
                            }
                            val adapter = RightSideCategoryListAdapter(this@DashBoardActiivity, categoryListData)

                            if (rightSideDrawerRecyclerView != null) {
                                rightSideDrawerRecyclerView!!.setAdapter(adapter)
                            }


                        } else if (message == Constants.STATUS_EXCEPTION) {
                            // Exception and failure both show the server's response text as is.
                            Toast.makeText(applicationContext, result, Toast.LENGTH_SHORT).show()
                        } else if (message == Constants.STATUS_FAILURE) {
                            Toast.makeText(applicationContext, result, Toast.LENGTH_SHORT).show()
                        }
                    }

                } catch (e: JSONException) {
                    // Any JSON read error ends in the same generic error toast used for a
                    // non-object response.
                    e.printStackTrace()
                    Toast.makeText(applicationContext, R.string.someting_went_wrong, Toast.LENGTH_SHORT).show()
                }

            }

        }, object : Response.ErrorListener {
            // Network or server errors hide the progress dialog and show the generic message; no
            // retry is made here.
            override fun onErrorResponse(error: VolleyError) {

                MyProgressDialog.hidePDialog()
                Log.d("Volley..,.", "ErrorListener: " + error.message)
                Toast.makeText(applicationContext, R.string.someting_went_wrong, Toast.LENGTH_SHORT).show()

            }

        }) {
        }

        // Queued only if AppController.getInstance returns non-null; otherwise the safe call drops
        // the request and the right drawer stays empty.
        AppController.getInstance()?.addToRequestQueue(stringRequest)

    }



}
