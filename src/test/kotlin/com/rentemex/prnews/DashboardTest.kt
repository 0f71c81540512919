/*
 * Robolectric tests of the dashboard and of the fragment screen, each run against the portal that
 * AppTest starts. dashboard() stores English as the language before opening. Tests switch tabs
 * with tab() and wait on adapter counts that the portal's data fixes. They then check rows, banner
 * paging, category-strip scrolling, drawers and the screens that taps start. Tests that change the
 * portal's posts or availability undo the change in finally.
 */
package com.rentemex.prnews

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.design.widget.TabLayout
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.webkit.WebView
import android.widget.RadioButton
import android.support.v4.view.ViewPager
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import com.rentemex.prnews.activity.CategoryListActivity
import com.rentemex.prnews.activity.ChoseLanguageActivity
import com.rentemex.prnews.activity.DashBoardActiivity
import com.rentemex.prnews.activity.FragmentScreenActivity
import com.rentemex.prnews.activity.MyVideoUpload
import com.rentemex.prnews.activity.ProfileScreenActivity
import com.rentemex.prnews.activity.UploadImageActivity
import com.rentemex.prnews.fragments.VideoFragment
import com.rentemex.prnews.activity.NewsDescriptionActivity
import com.rentemex.prnews.fragments.LiveTvFragment
import portal.PortalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The dashboard's tabs, drawers and toolbar. */
class DashboardTest : AppTest() {

    private fun dashboard(): DashBoardActiivity {
        // Stored before open(), so the language is in place from the screen's first lifecycle
        // call.
        prefs.putString(Constants.KEY_LANGAUGE, "en")
        return open()
    }


    @Test
    fun liveTabPlaysTheStreamAndFillsTheCategoryStripAndTheSections() {
        val dashboard = dashboard()
        // The live tab is the one shown at start, and single() also checks that no other fragment
        // is attached.
        val live = dashboard.supportFragmentManager.fragments.single() as LiveTvFragment
        val view = live.view!!
        assertEquals("http://live.wmncdn.net/abstar/abstar.stream/index.m3u8",
            shadowOf(view.findViewById<VideoView>(R.id.myVideo)).videoURIString)

        val strip = view.findViewById<RecyclerView>(R.id.horiRecyclerView)
        val sections = view.findViewById<RecyclerView>(R.id.recyclerView)
        // Both lists must be filled, four categories and four sections, before any row is read.
        waitFor("the category strip and the sections") {
            strip.adapter?.itemCount == 4 && sections.adapter?.itemCount == 4
        }
        assertEquals("India", (strip.row(0) as TextView).text)
        val first = sections.row(0)
        assertEquals("India", first.findViewById<TextView>(R.id.tvListTitle).text)
        val news = first.findViewById<RecyclerView>(R.id.recyclerView)
        // Each section holds a RecyclerView of its own, and the first section's list has 12 news
        // items.
        assertEquals(12, news.adapter!!.itemCount)
        assertEquals("Heritage walk returns to the fort", news.row(0).findViewById<TextView>(R.id.tvTitle).text)

        // Row 1 of the strip is the category with id 14, which the started screen receives as
        // CAT_ID.
        strip.row(1).performClick()
        val category = shadowOf(dashboard).nextStartedActivity
        assertEquals("14", category.getStringExtra("CAT_ID"))
        news.row(0).performClick()
        // Tapping a news row passes the post's id as ID.
        assertEquals("105", shadowOf(dashboard).nextStartedActivity.getStringExtra("ID"))
    }

    @Test
    fun latestTabShowsTheNewsInTheBannerAndTheList() {
        val dashboard = dashboard()
        val view = dashboard.tab(R.id.dashboardLatest)
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        val banner = view.findViewById<ViewPager>(R.id.bannerViewPager)
        // Ten list rows together with a banner adapter show that the answer has been applied to
        // both views.
        waitFor("the latest news") { list.adapter?.itemCount == 10 && banner.adapter != null }
        assertEquals(5, banner.adapter!!.count)
        assertEquals(5, view.findViewById<TabLayout>(R.id.tab_layout).tabCount)
        // The newest title is the latest upload if the portal has one, otherwise the first fixed
        // post; both the list and the banner start with it.
        val newest = portalNews().first()
        assertEquals(newest, list.row(0).findViewById<TextView>(R.id.tvNewsTitle).text)
        assertEquals(newest, banner.findViewById<TextView>(R.id.tvHeading).text)

        // One refresh period plus a second of margin flips the banner exactly once, from page 0 to
        // 1.
        idleFor(Constants.REFRESH_TIME + 1000L)
        assertEquals(1, banner.currentItem)
        // round again: from the last page back to the first
        idleFor(3L * Constants.REFRESH_TIME)
        // Three more periods move the banner from page 1 to page 4, the last of five.
        assertEquals(4, banner.currentItem)
        // One more period wraps the banner from page 4 back to page 0.
        idleFor(Constants.REFRESH_TIME.toLong())
        assertEquals(0, banner.currentItem)

        list.row(1).performClick()
        // last() is the newest of the screens started since the previous call.
        assertEquals(NewsDescriptionActivity::class.java.name, startedScreens().last())
    }

    @Test
    fun userTabShowsTheSameNewsInItsOwnLayout() {
        val view = dashboard().tab(R.id.dashboardUser)
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the news") { list.adapter?.itemCount == 10 }
        assertEquals(portalNews()[2], list.row(2).findViewById<TextView>(R.id.tvNewsTitle).text)
        val banner = view.findViewById<ViewPager>(R.id.bannerViewPager)
        assertEquals(5, banner.adapter!!.count)
        // The user tab's banner flips on the same timer as the latest tab's.
        idleFor(Constants.REFRESH_TIME + 1000L)
        assertEquals(1, banner.currentItem)
    }

    /** The titles that news_list.php gives first, newest first. */
    private fun portalNews(): List<String> {
        // Reversed so the upload added last comes first; the three fixed titles follow after any
        // uploads.
        val uploads = portal.uploads.reversed().map { it.title }
        return uploads + listOf("Evening news bulletin", "Train journey through the hills", "Interview with the chief minister")
    }

    @Test
    fun videoTabPlaysTheFirstVideoAndATappedOne() {
        val view = dashboard().tab(R.id.dashBoardVideo)
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        val web = shadowOf(view.findViewById<WebView>(R.id.webView))
        // Only a lower bound is checked, so extra posts on the portal do not stall the wait.
        waitFor("the videos") { (list.adapter?.itemCount ?: 0) >= 6 }
        val title = view.findViewById<TextView>(R.id.tvTitleVideoPlay)
        // Before any tap, the player shows the first row's video.
        assertEquals(list.row(0).findViewById<TextView>(R.id.tvNewsTitle).text, title.text)

        // The row is found by title rather than by position, and row() scrolls each candidate into
        // view while searching.
        val streetFood = (0 until list.adapter!!.itemCount).first {
            list.row(it).findViewById<TextView>(R.id.tvNewsTitle).text == "Street food of the old town"
        }
        list.row(streetFood).performClick()
        waitFor("the tapped video") { title.text == "Street food of the old town" }
        // A direct video file loads into the WebView as its URL.
        assertEquals("https://media.portal.example/videos/street-food.mp4", web.lastLoadedUrl)
        assertEquals("2026-12-12 10:30", view.findViewById<TextView>(R.id.tvRatingVideoPlay).text)
    }

    @Test
    fun videoTabCategoriesAndYoutubeLinks() {
        val view = dashboard().tab(R.id.dashBoardVideo)
        val strip = view.findViewById<RecyclerView>(R.id.horiRecyclerView)
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        val message = view.findViewById<TextView>(R.id.tv_myrecyclerview_msg)
        waitFor("the categories") { strip.adapter?.itemCount == 4 }

        // a category without videos
        strip.row(0).performClick()
        // When a category has no videos, the message view is shown and the list empties.
        waitFor("no videos") { message.visibility == View.VISIBLE }
        assertEquals("No Video URL", message.text)
        assertEquals(0, list.adapter!!.itemCount)

        // the video category, newest first: a YouTube link plays as an embed of its id
        strip.row(2).performClick()
        // Switching category replaces the list with that category's five videos and hides the
        // message.
        waitFor("the category's videos") { list.adapter!!.itemCount == 5 }
        assertEquals(View.GONE, message.visibility)
        assertEquals("Evening news bulletin", view.findViewById<TextView>(R.id.tvTitleVideoPlay).text)
        // A YouTube link is not loaded as a URL. Instead the page data holds an embed address
        // built from the link's id.
        assertTrue(shadowOf(view.findViewById<WebView>(R.id.webView)).lastLoadData.data
            .contains("https://www.youtube.com/embed/jNQXAC9IVRw?"))
    }

    @Test
    fun tabsAndScreenLeftBeforeTheirAnswersArrive() {
        val dashboard = dashboard()
        // the live tab's first answers come while the dashboard opens: it is shown again and left
        for (id in listOf(R.id.dashboardLatest, R.id.dashboardUser, R.id.dashBoardVideo, R.id.dashboardLive, R.id.dashboardLatest)) {
            // executePendingTransactions after each click completes every switch at once, so
            // several tabs' requests can still be outstanding when the screen is destroyed.
            dashboard.findViewById<View>(id).performClick()
            dashboard.supportFragmentManager.executePendingTransactions()
        }
        // The screen is destroyed while answers are still due, and waitForAnswers then lets them
        // arrive into the destroyed screen.
        controllers.last().pause().stop().destroy()
        waitForAnswers()
    }

    /** The positions that the strip is asked to scroll to from now on. */
    private fun RecyclerView.scrollTargets(): List<Int> {
        // Filled by the overriding layout manager as scroll calls come in, and read by the caller
        // as it grows.
        val targets = ArrayList<Int>()
        // The replacement layout manager records smooth-scroll targets instead of scrolling. The
        // strip keeps its adapter.
        layoutManager = object : LinearLayoutManager(context, HORIZONTAL, false) {
            override fun smoothScrollToPosition(view: RecyclerView, state: RecyclerView.State, position: Int) {
                targets.add(position)
            }
        }
        return targets
    }

    @Test
    fun categoryStripsScrollRoundAndStopWhenTheirTabIsLeft() {
        val dashboard = dashboard()
        for (tab in listOf(R.id.dashboardLive, R.id.dashBoardVideo)) {
            val strip = dashboard.tab(tab).findViewById<RecyclerView>(R.id.horiRecyclerView)
            waitFor("the categories") { strip.adapter?.itemCount == 4 }
            val targets = strip.scrollTargets()
            // 20 seconds of looper time give four auto-scroll steps: to 1, 2 and 3, then back to
            // 0.
            idleFor(20000)
            assertEquals(listOf(1, 2, 3, 0), targets)
            // Leaving the tab must stop the timer, so ten more seconds add no targets.
            dashboard.tab(R.id.dashboardLatest)
            idleFor(10000)
            assertEquals(4, targets.size)
        }
    }

    @Test
    fun bannersMoveAgainWhenTheScreenResumes() {
        val dashboard = dashboard()
        for (tab in listOf(R.id.dashboardLatest, R.id.dashboardUser)) {
            val banner = dashboard.tab(tab).findViewById<ViewPager>(R.id.bannerViewPager)
            waitFor("the banner") { banner.adapter != null }
            // A pause followed by a resume must restart the banner timer, so one period later the
            // banner is on page 1.
            controllers.last().pause().resume()
            idleFor(Constants.REFRESH_TIME + 1000L)
            assertEquals(1, banner.currentItem)
        }
    }

    @Test
    fun failedNewsRequestsHideTheLoadingPlaceholder() {
        val dashboard = dashboard()
        // With the portal down every request fails. Each tab must then hide its shimmer
        // placeholder and show the error toast.
        portal.down = true
        try {
            for (tab in listOf(R.id.dashboardLatest, R.id.dashboardUser)) {
                val view = dashboard.tab(tab)
                waitForAnswers()
                assertEquals(View.GONE, view.findViewById<View>(R.id.parentShimmerLayout).visibility)
                assertEquals("Something went wrong", lastToast())
            }
        } finally {
            // Restored even when an assertion fails, so later steps get answers again.
            portal.down = false
        }
    }

    @Test
    fun postsWithoutADateOrWithABrokenYoutubeLink() {
        // A YouTube link whose query has no v= parameter, so no video id can be taken from it.
        val video = PortalServer.Post().apply {
            id = "990"; title = "Broken link"; date = "2026-12-14 09:00"; image = "videos.png"
            category = ""; videoType = "youtube"; video = "https://www.youtube.com/watch?feature=share"
        }
        // A post with no date and an empty category.
        val undated = PortalServer.Post().apply { id = "991"; title = "Kite festival"; image = "india.png"; category = "" }
        portal.uploads.addAll(listOf(video, undated))
        try {
            val dashboard = dashboard()
            val list = dashboard.tab(R.id.dashboardLatest).findViewById<RecyclerView>(R.id.recyclerView)
            waitFor("the news") { list.adapter?.itemCount == 10 }
            // The undated post was added last, so it heads the list, and having no date does not
            // keep it out.
            assertEquals("Kite festival", list.row(0).findViewById<TextView>(R.id.tvNewsTitle).text)

            val view = dashboard.tab(R.id.dashBoardVideo)
            val title = view.findViewById<TextView>(R.id.tvTitleVideoPlay)
            // The broken video is the newest upload, so the player takes it first.
            waitFor("the videos") { title.text == "Broken link" }
            assertEquals("Something went wrong", lastToast())
            // Nothing is loaded into the WebView for it; the toast reports the failure instead.
            assertNull(shadowOf(view.findViewById<WebView>(R.id.webView)).lastLoadData)
        } finally {
            // Removing the posts keeps later steps on the portal's usual data.
            portal.uploads.removeAll(listOf(video, undated))
        }
    }

    @Test
    fun recreatedDashboardShowsOneTabAndLeavesNoReceiverBehind() {
        prefs.putString(Constants.KEY_LANGAUGE, "en")
        val broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
        // Reads LocalBroadcastManager's private receiver map, because the class exposes no count
        // of registrations.
        val receivers = LocalBroadcastManager::class.java.getDeclaredField("mReceivers")
            .apply { isAccessible = true }.get(broadcasts) as Map<*, *>
        val before = receivers.size
        // recreate() destroys the activity and builds a new one from its saved state, as on a
        // configuration change.
        val controller = Robolectric.buildActivity(DashBoardActiivity::class.java).setup().recreate()
        controller.get().supportFragmentManager.executePendingTransactions()
        // After recreation there must be one fragment, not a restored one plus a newly added one.
        assertEquals(1, controller.get().supportFragmentManager.fragments.size)
        // The recreated dashboard must hold exactly one more local receiver than before.
        assertEquals(before + 1, receivers.size)
        waitForAnswers()
        controller.pause().stop().destroy()
        // Destroying the dashboard must unregister that receiver again.
        assertEquals(before, receivers.size)
    }

    /** Lets a drawer slide: its animation runs as the screen is drawn, which Robolectric does not do by itself. */
    private fun slide(activity: DashBoardActiivity) {
        val canvas = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        // 40 rounds of 20 ms give 800 ms of looper time, with a draw after each step.
        repeat(40) {
            idleFor(20)
            activity.window.decorView.draw(canvas)
        }
    }

    @Test
    fun rightDrawerListsTheCategoriesAndOpensOne() {
        val dashboard = dashboard()
        // moreDrawer opens the right-hand drawer.
        dashboard.findViewById<View>(R.id.moreDrawer).performClick()
        slide(dashboard)
        assertTrue(dashboard.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.RIGHT))
        val categories = dashboard.findViewById<RecyclerView>(R.id.rightSideDrawerRecyclerView)
        waitFor("the categories") { categories.adapter?.itemCount == 4 }
        assertEquals("Sports", (categories.row(1) as TextView).text)

        categories.row(1).performClick()
        var started = shadowOf(dashboard).nextStartedActivity
        assertEquals(CategoryListActivity::class.java.name, started.component!!.className)
        assertEquals("14", started.getStringExtra("CAT_ID"))
        // An ordinary category passes no TYPE, while the video category passes VIDEO.
        assertNull(started.getStringExtra("TYPE"))
        categories.row(2).performClick()
        started = shadowOf(dashboard).nextStartedActivity
        assertEquals("196", started.getStringExtra("CAT_ID"))
        assertEquals("VIDEO", started.getStringExtra("TYPE"))
    }

    @Test
    fun leftDrawerOpensSettingsProfileAndUpload() {
        val dashboard = dashboard()
        dashboard.findViewById<View>(R.id.dashboardMenu).performClick()
        slide(dashboard)
        assertTrue(dashboard.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.LEFT))
        // Live is the checked tab when the dashboard opens.
        assertTrue(dashboard.findViewById<RadioButton>(R.id.dashboardLive).isChecked)

        dashboard.findViewById<View>(R.id.drawerUploadNews).performClick()
        // With no stored user id, the upload is refused with a toast.
        assertEquals("Please login to upload the news", lastToast())

        prefs.putString(Constants.KEY_USER_ID_PREF, "7")
        dashboard.findViewById<View>(R.id.drawerUploadNews).performClick()
        var dialog = ShadowDialog.getLatestDialog()
        assertEquals("Select Media Type", dialog.findViewById<TextView>(R.id.messageDialog).text)
        dialog.findViewById<View>(R.id.tvaudio).performClick()
        // Choosing audio stores the upload type, starts the upload screen and closes the dialog.
        assertEquals("audio", prefs.getString("upload_type"))
        assertEquals(listOf(MyVideoUpload::class.java.name), startedScreens())
        assertFalse(dialog.isShowing)

        dashboard.findViewById<View>(R.id.drawerUploadNews).performClick()
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tvImage).performClick()
        assertEquals(listOf(UploadImageActivity::class.java.name), startedScreens())

        dashboard.findViewById<View>(R.id.drawerProfile).performClick()
        assertEquals(listOf(ProfileScreenActivity::class.java.name), startedScreens())
        dashboard.findViewById<View>(R.id.drawerSetting).performClick()
        assertEquals(listOf(ChoseLanguageActivity::class.java.name), startedScreens())
        // Opening settings also finishes the dashboard.
        assertTrue(dashboard.isFinishing)
    }

    @Test
    fun toolbarAndTopButtons() {
        val dashboard = dashboard()
        dashboard.tab(R.id.dashboardLatest)
        // icLive brings the live fragment back from another tab.
        dashboard.tab(R.id.icLive)
        assertTrue(dashboard.supportFragmentManager.fragments.single() is LiveTvFragment)

        dashboard.findViewById<View>(R.id.dashboardWinnerRButton).performClick()
        // The two top buttons start a screen with TYPE set to LIVE and to VIDEO.
        assertEquals("LIVE", shadowOf(dashboard).nextStartedActivity.getStringExtra("TYPE"))
        dashboard.findViewById<View>(R.id.dashboardLastpubliRButton).performClick()
        assertEquals("VIDEO", shadowOf(dashboard).nextStartedActivity.getStringExtra("TYPE"))

        dashboard.findViewById<View>(R.id.ivProfile).performClick()
        assertEquals(listOf(ProfileScreenActivity::class.java.name), startedScreens())
        assertTrue(dashboard.isFinishing)
    }

    @Test
    fun fragmentScreenShowsTheFragmentOfItsTypeAndSwitchesTabs() {
        val screen: FragmentScreenActivity = open(
            Intent(RuntimeEnvironment.getApplication(), FragmentScreenActivity::class.java).putExtra("TYPE", "VIDEO"))
        // Lets the fragment transaction started in onCreate run.
        idleFor(100)
        assertTrue(screen.supportFragmentManager.fragments.single() is VideoFragment)
        // The button of the selected type is coloured red.
        assertEquals(Color.parseColor("#FF0000"),
            (screen.findViewById<View>(R.id.dashboardVideoGalleryButton).background as ColorDrawable).color)

        screen.tab(R.id.dashboardMyHomeButton)
        assertTrue(screen.supportFragmentManager.fragments.single() is LiveTvFragment)
        screen.tab(R.id.dashboardVideoGalleryButton)
        assertTrue(screen.supportFragmentManager.fragments.single() is VideoFragment)

        screen.findViewById<View>(R.id.backFunction).performClick()
        // The back button finishes the screen.
        assertTrue(screen.isFinishing)

        // With TYPE set to LIVE, the screen shows the live fragment instead.
        val live: FragmentScreenActivity = open(
            Intent(RuntimeEnvironment.getApplication(), FragmentScreenActivity::class.java).putExtra("TYPE", "LIVE"))
        idleFor(100)
        assertTrue(live.supportFragmentManager.fragments.single() is LiveTvFragment)
    }
}
