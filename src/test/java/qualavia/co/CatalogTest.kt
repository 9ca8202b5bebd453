/*
 * Robolectric tests of browsing: menu categories and search on MainActivity, the standalone
 * Category screen, and the Cart page it leads to. Most tests first wait for the home grid's first
 * page of 18 products, then drive menu items or the toolbar SearchView and wait on adapter counts
 * and toasts produced by TestShop's replies.
 */
package qualavia.co

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import qualavia.co.HomeTest.Companion.home
import qualavia.co.TestShop.shop
import qualavia.co.TestShop.waitUntil
import qualavia.co.prodcutscategory.Category

@RunWith(RobolectricTestRunner::class)
class CatalogTest {
    @Before
    fun setUp() = TestShop.open()

    private fun homeLoaded(): MainActivity {
        val activity = home()
        waitUntil { activity.findViewById<RecyclerView>(R.id.p_recycler).adapter?.itemCount == 18 }
        return activity
    }

    /**
     * Null while no category list is on screen, so waits on it keep polling until the fragment has
     * loaded.
     */
    private fun catagoryCount(activity: MainActivity) =
        activity.findViewById<RecyclerView>(R.id.recyclerview_cata)?.adapter?.itemCount

    @Test
    fun menuCategoryShowsItsProductsAndBackReturnsHome() {
        val activity = homeLoaded()
        shadowOf(activity).clickMenuItem(R.id.bands)
        waitUntil { catagoryCount(activity) == 4 }
        assertEquals("Smart Bands", activity.findViewById<TextView>(R.id.appname).text)
        // The last request must carry the category filter for this menu item.
        assertTrue(shop.requests.last().contains("category=17"))

        activity.onBackPressed()
        // The back-stack pop is posted to the main looper, so it is idled before the title is read
        // again.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Demo Shop", activity.findViewById<TextView>(R.id.appname).text)
    }

    @Test
    fun searchShowsMatchesAndNoMatchGoesBack() {
        val activity = homeLoaded()
        val search = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.search).actionView as SearchView
        search.setQuery("zzz", true)
        // A search with no match toasts and then leaves the search screen; idling lets that
        // back-stack pop finish.
        waitUntil { ShadowToast.getTextOfLatestToast() == "No Prodcuts Matched" }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)

        search.setQuery("band", true)
        waitUntil { catagoryCount(activity) == 5 }
    }

    @Test
    fun shopDownOrRefusingSaysSomethingWentWrong() {
        val activity = homeLoaded()
        TestShop.shopDown()
        shadowOf(activity).clickMenuItem(R.id.camera)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Something Went Wrong" }
        TestShop.shopRefuses()
        shadowOf(activity).clickMenuItem(R.id.bands)
        // Down and refusing both show the same toast, so the second is told apart by the toast
        // count.
        waitUntil { ShadowToast.shownToastCount() == 2 }
    }

    @Test
    fun categoryScreenListsItsProductsAndOpensCart() {
        // Category reads its name from the intent's name extra.
        fun open(name: String) = Robolectric.buildActivity(Category::class.java, Intent().putExtra("name", name)).setup().get()
        val bands = open("bands")
        waitUntil { bands.findViewById<RecyclerView>(R.id.my_recycler_view).adapter?.itemCount == 4 }
        assertEquals("Smart Bands", bands.findViewById<TextView>(R.id.titlec).text)
        val camera = open("camera")
        waitUntil { camera.findViewById<RecyclerView>(R.id.my_recycler_view).adapter?.itemCount == 3 }
        assertEquals("Cameras / Tripods", camera.findViewById<TextView>(R.id.titlec).text)
        assertTrue(shop.requests.last().contains("category=32"))

        val asked = shop.requests.size
        val unknown = open("toys")
        // Nothing can be awaited for an unknown name, so a short sleep gives any request time to
        // appear before the count is compared.
        Thread.sleep(200)
        assertEquals("", unknown.findViewById<TextView>(R.id.titlec).text)
        assertEquals(asked, shop.requests.size)

        bands.onSupportNavigateUp()
        assertTrue(bands.isFinishing)
        TestShop.shopRefuses()
        open("bands")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Something Went Wrong" }
        val screen = camera.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // The cart control is taken as the last child of the screen's root layout; clicking it
        // starts Cart and finishes the category screen.
        screen.getChildAt(screen.childCount - 1).performClick()
        assertTrue(camera.isFinishing)
        // The intent Category started is fed to a new Cart, to check which page its WebView loads.
        val cart = Robolectric.buildActivity(Cart::class.java, shadowOf(camera).nextStartedActivity).setup().get()
        val page = cart.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("https://shop.example/cart/", shadowOf(page).lastLoadedUrl)
    }
}
