/*
 * Opens the news screens with the id extras they read and checks what they show from the portal's
 * answers. The cases are a category's list and banner, the next page on scroll, the banner's
 * rotation, a post's description, and the failure toasts for unknown ids. Each screen is started
 * through open with an explicit intent, and waitFor polls until the asynchronous answer has filled
 * the views. The last test places the offered adapters in a plain RecyclerView on an app screen to
 * check their rows without any portal answer.
 */
package com.rentemex.prnews

import android.app.Activity
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.rentemex.prnews.activity.CategoryListActivity
import com.rentemex.prnews.activity.ChoseLanguageActivity
import com.rentemex.prnews.activity.NewsDescriptionActivity
import com.rentemex.prnews.adapter.DiscountBannerAdapter
import com.rentemex.prnews.adapter.LatestProductAdapter
import com.rentemex.prnews.adapter.ShopByCategoryAdapter
import com.rentemex.prnews.model.AllNewsListData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A category's news, a post's description, and the adapters offered to callers. */
class NewsTest : AppTest() {

    /**
     * The category screen reads its id from the CAT_ID extra. Here "12" yields more than ten
     * posts, "15" yields two and "999" yields a failure.
     */
    private fun category(id: String): CategoryListActivity =
        open(Intent(RuntimeEnvironment.getApplication(), CategoryListActivity::class.java).putExtra("CAT_ID", id))

    /**
     * The description screen reads the post id from the ID extra, the same key that list rows,
     * banner pages and notifications put.
     */
    private fun description(id: String): NewsDescriptionActivity =
        open(Intent(RuntimeEnvironment.getApplication(), NewsDescriptionActivity::class.java).putExtra("ID", id))

    /**
     * Returns the title text of the row at the given position, found through the inherited row
     * helper.
     */
    private fun RecyclerView.title(position: Int) = row(position).findViewById<TextView>(R.id.tvNewsTitle).text.toString()

    /**
     * A fixed phone-sized screen keeps the number of laid-out rows, and so the scroll behaviour,
     * the same on every run.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun categoryShowsItsNewsAndLoadsTheNextPageOnScroll() {
        val screen = category("12")
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        val banner = screen.findViewById<ViewPager>(R.id.bannerViewPager)
        // The first page holds ten posts. Once they arrive, the banner shows five pages and the
        // shimmer placeholder is gone.
        waitFor("the first page") { list.adapter?.itemCount == 10 }
        assertEquals("Heritage walk returns to the fort", list.title(0))
        assertEquals(5, banner.adapter!!.count)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.parentShimmerLayout).visibility)

        // a fling stopped at once: its settling and idle states ask for the next page once
        list.fling(0, 5000)
        // Stopping right after the fling makes the list pass through settling and then idle before
        // the next page arrives.
        list.stopScroll()
        waitFor("the next page") { list.adapter!!.itemCount > 10 }
        // The second page's posts are appended after the first ten, at positions 10 and 11.
        assertEquals("Old bridge reopens after repairs", list.title(10))
        assertEquals("City hospital opens a new children's ward", list.title(11))
        waitForAnswers()
        // After every answer is in, the count is exactly 12, meaning the two scroll states added
        // only one page.
        assertEquals(12, list.adapter!!.itemCount)

        // The title's result is not used; the row at position 3 is then clicked and starts a
        // screen with post id 102.
        list.title(3)
        list.row(3).performClick()
        assertEquals("102", shadowOf(screen).nextStartedActivity.getStringExtra("ID"))
        // Banner pages are found by heading rather than by index, because the pager keeps only
        // some of its pages as children.
        val page = (0 until banner.childCount).map { banner.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvHeading).text == "Heritage walk returns to the fort" }
        page.performClick()
        assertEquals("105", shadowOf(screen).nextStartedActivity.getStringExtra("ID"))
        screen.findViewById<View>(R.id.back).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun smallCategorysBannerShowsEachPostAndGoesRound() {
        // With two posts the banner has two pages. One REFRESH_TIME plus a second moves it to the
        // second page, and one more period wraps it back to the first.
        val screen = category("15")
        val banner = screen.findViewById<ViewPager>(R.id.bannerViewPager)
        waitFor("the news") { screen.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount == 2 }
        assertEquals(2, banner.adapter!!.count)
        idleFor(Constants.REFRESH_TIME + 1000L)
        assertEquals(1, banner.currentItem)
        assertTrue((0 until banner.childCount).any {
            banner.getChildAt(it).findViewById<TextView>(R.id.tvHeading).text == "Small traders open a weekly bazaar" })
        idleFor(Constants.REFRESH_TIME.toLong())
        assertEquals(0, banner.currentItem)
    }

    @Test
    fun unknownCategoryShowsTheFailureMessage() {
        // The screen itself is not kept; only the toast naming the unknown id is checked.
        category("999")
        waitFor("the failure") { lastToast() != null }
        assertEquals("No news category with id 999", lastToast())
    }

    @Test
    fun descriptionShowsThePostsImageTitleContentAndDate() {
        val screen = description("101")
        val pager = screen.findViewById<ViewPager>(R.id.bannerViewPager)
        // The post's pager holds a single page that carries the title, date and content. The image
        // can arrive later than the text, so it is waited for separately.
        waitFor("the post") { pager.adapter != null && pager.childCount == 1 }
        val page = pager.getChildAt(0)
        assertEquals(listOf("Monsoon session of Parliament opens", "2026-12-01 08:00",
            "Monsoon session of Parliament opens. Our reporter has the full story from the ground."),
            visibleText(page))
        waitFor("the image") { page.findViewById<ImageView>(R.id.catImage).drawable != null }

        screen.findViewById<View>(R.id.back).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun unknownPostShowsTheFailureMessage() {
        description("999")
        waitFor("the failure") { lastToast() != null }
        assertEquals("No news post with id 999", lastToast())
    }

    /** The adapter's rows in a list on a screen of the app. */
    private fun show(adapter: (Activity) -> RecyclerView.Adapter<*>): RecyclerView {
        // An app screen gives the adapters a real context. The list is added over the screen's
        // content, so its rows are laid out and can be found with row.
        val host: ChoseLanguageActivity = open()
        val list = RecyclerView(host)
        list.layoutManager = LinearLayoutManager(host)
        list.adapter = adapter(host)
        host.addContentView(list, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return list
    }

    @Test
    fun offeredAdaptersShowTheirRows() {
        // Two posts are built by hand, so the rows depend on no portal answer. The image addresses
        // are only data for the rows.
        val news = arrayListOf(
            AllNewsListData("Monsoon session of Parliament opens", "2026-12-01 08:00", "101", "http://portal.example/app/images/india.png"),
            AllNewsListData("Home side wins the test series", "2026-12-06 08:00", "106", "http://portal.example/app/images/sports.png"))
        val shop = show { ShopByCategoryAdapter(it, news) }
        // The second row's visible text is the title, a category label and the date, in that
        // order. Tapping it starts a screen with the post's id in ID.
        assertEquals(listOf("Home side wins the test series", "India", "2026-12-06 08:00"), visibleText(shop.row(1)))
        shop.row(1).performClick()
        assertEquals("106", shadowOf(shop.context as Activity).nextStartedActivity.getStringExtra("ID"))

        // These two adapters take no data. The banner adapter has two rows and the latest adapter
        // nine, and each one's last row shows a fixed label.
        val banners = show { DiscountBannerAdapter(it as FragmentActivity) }
        assertEquals(2, banners.adapter!!.itemCount)
        assertEquals(listOf("Offers"), visibleText(banners.row(1)))
        val latest = show { LatestProductAdapter(it as FragmentActivity) }
        assertEquals(9, latest.adapter!!.itemCount)
        assertEquals(listOf("Latest"), visibleText(latest.row(8)))
    }
}
