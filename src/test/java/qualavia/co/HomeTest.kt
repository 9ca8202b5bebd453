/*
 * Robolectric tests of the home screen: the sign-in gate, the product grid and its paging, the
 * image slider, shop failures, the contact button and the offline dialog. The companion home()
 * writes a signed-in session before building MainActivity, since without one MainActivity forwards
 * straight to LoginActivity; CatalogTest reuses it.
 */
package qualavia.co

import android.content.ComponentName
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.slider.library.SliderLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import qualavia.co.TestShop.waitUntil
import qualavia.co.usersession.UserSession

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before
    fun setUp() = TestShop.open()

    @Test
    fun signedOutStartOpensSignIn() {
        // No session was created, so the start opens sign-in and closes itself.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun homeShowsShopGridPageByPage() {
        val activity = home()
        val grid = activity.findViewById<RecyclerView>(R.id.p_recycler)
        waitUntil { grid.adapter?.itemCount == 18 }
        assertEquals("Demo Shop", activity.findViewById<TextView>(R.id.appname).text)
        // The grid has two columns, layout_text is hidden and, with the test network up, no
        // connection dialog appeared.
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_text).visibility)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        val slider = activity.findViewById<SliderLayout>(R.id.slider)
        // Moves straight to slide 4 without animation and checks the image it shows.
        slider.setCurrentPosition(4, false)
        assertEquals("https://shop.example/wp-content/uploads/2019/10/original.png", slider.currentSlider.url)

        // The bottom of the scroll view loads page 2, whose 6 products end the list: no request follows.
        val scroll = activity.findViewById<NestedScrollView>(R.id.scrollview)
        scroll.scrollTo(0, grid.bottom)
        waitUntil { grid.adapter?.itemCount == 24 }
        val asked = TestShop.shop.requests.size
        // Scrolling away and back to the bottom must not fetch a third page; sleeping and idling
        // give any such request time to register.
        scroll.scrollTo(0, 0)
        shadowOf(Looper.getMainLooper()).idle()
        scroll.scrollTo(0, grid.bottom)
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(asked, TestShop.shop.requests.size)
        assertTrue(TestShop.shop.requests.last().contains("page=2"))
    }

    @Test
    fun shopDownOrRefusingShowsToast() {
        TestShop.shopDown()
        val activity = home()
        waitUntil { ShadowToast.getTextOfLatestToast() == "something went wrong, please check your netwrok" }
        // An unreachable shop is reported by toast only; layout_text stays hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_text).visibility)
        TestShop.shopRefuses()
        home()
        // A refusing shop yields a second toast, and the count tells it apart from the first.
        waitUntil { ShadowToast.shownToastCount() == 2 }
    }

    @Test
    fun contactOpensWhatsAppElseStore() {
        val activity = home()
        val fab = activity.findViewById<View>(R.id.fab)
        // Without the WhatsApp package installed, the button toasts and sends the user to its
        // store listing.
        fab.performClick()
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast())
        assertEquals("market://details?id=com.whatsapp", shadowOf(activity).nextStartedActivity.data.toString())

        // Once the shadow package manager knows the package, the button opens a conversation
        // directly, addressed through the jid extra.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        fab.performClick()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ComponentName("com.whatsapp", "com.whatsapp.Conversation"), chat.component)
        assertEquals("925550100000@s.whatsapp.net", chat.getStringExtra("jid"))
    }

    @Test
    fun offlineShowsConnectionDialog() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // A null active network is how CheckInternetConnection detects being offline, so building
        // home must leave its dialog showing.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        home()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    companion object {
        fun home(): MainActivity {
            UserSession(RuntimeEnvironment.getApplication()).createLoginSession("Lina", "lina@mail.example", "03001234567", 1)
            return Robolectric.buildActivity(MainActivity::class.java).setup().get()
        }
    }
}
