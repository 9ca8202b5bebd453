/*
 * Robolectric tests of registration, sign-in and password reminders against TestShop, which setUp
 * opens before every test and whose recorded requests, stored customers and sent mails the
 * assertions inspect. Screens are driven by filling EditTexts and clicking views, and asynchronous
 * replies are awaited with waitUntil. Started screens are read from the activity's shadow, so each
 * check names the screen class a click launched.
 */
package qualavia.co

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import qualavia.co.TestShop.mails
import qualavia.co.TestShop.shop
import qualavia.co.TestShop.waitUntil
import qualavia.co.usersession.UserSession
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @Before
    fun setUp() = TestShop.open()

    private fun fill(activity: Activity, vararg fields: Pair<Int, String>) =
        fields.forEach { (id, text) -> activity.findViewById<EditText>(id).setText(text) }

    /**
     * nextStartedActivity removes the intent from the shadow's queue, so each call reads a
     * different start; peekNextStartedActivity is used where the test only waits.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity.component!!.className

    private fun clickOpens(activity: Activity, id: Int): String {
        activity.findViewById<View>(id).performClick()
        return started(activity)
    }

    /**
     * Fills all six fields with values that pass every field rule, clicks register and returns at
     * once; callers wait for the outcome themselves.
     */
    private fun register(email: String): Register {
        val activity = Robolectric.buildActivity(Register::class.java).setup().get()
        fill(activity, R.id.name to "Asha Khan", R.id.email to email, R.id.adress to "1 Mall Road",
            R.id.password to "pass@123", R.id.confirmpassword to "pass@123", R.id.number to "03001234567")
        activity.findViewById<View>(R.id.register).performClick()
        return activity
    }

    @Test
    fun registerCreatesCustomerStoresSessionAndMailsWelcome() {
        val activity = register("asha@mail.example")
        // Registration is asynchronous, so the test waits for the next screen before reading the
        // shop or the session.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, started(activity))
        val customer = shop.customers.single { it["email"] == "asha@mail.example" }
        // The password is kept in the shipping company, the same field LoginActivity and
        // ForgotPassword read.
        assertEquals("pass@123", (customer["shipping"] as Map<*, *>)["company"])
        val session = UserSession(activity)
        assertTrue(session.isLoggedIn)
        // photo is never written during registration, so userDetails reports it as an empty
        // string.
        assertEquals(hashMapOf("name" to "Asha Khan", "email" to "asha@mail.example", "mobile" to "03001234567", "photo" to ""), session.userDetails)
        val stored = activity.getSharedPreferences("UserSession", 0)
        assertEquals(customer["id"], stored.getInt("id", 0))
        // Only the shape is checked: a four-digit code saved under the otp key.
        assertTrue(stored.getString("otp", "")!!.matches(Regex("\\d{4}")))
        val welcome = mails.single()
        assertEquals("Greetings from Example Shop", welcome.subject)
        assertEquals("asha@mail.example", welcome.allRecipients.single().toString())
        // Mail text may carry CRLF line breaks, so they are normalized and trimmed before
        // comparing with the greeting plus the registermail1 string.
        assertEquals("Hello Mr/Miss, Asha Khan\n " + activity.getString(R.string.registermail1), (welcome.content as String).replace("\r\n", "\n").trim())
    }

    @Test
    fun registerRefusalsAndOutagesAreShown() {
        TestShop.customer("taken@mail.example", "pass@123")
        register("taken@mail.example")
        // An existing email is refused with a toast, and no welcome mail is sent.
        waitUntil { ShadowToast.showedToast("User already exists..") }
        assertEquals(0, mails.size)

        // A mail outage still ends in MainActivity, so sending the welcome mail does not gate
        // registration.
        TestShop.mailDown()
        val activity = register("noor@mail.example")
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, started(activity))

        TestShop.shopDown()
        register("zara@mail.example")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Something Went Wrong" }
        // When the shop cannot be reached, the last dialog Register showed must be closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun fieldRulesShowLiveErrorsAndBlockRegister() {
        val activity = Robolectric.buildActivity(Register::class.java).setup().get()
        fun error(id: Int, text: String): String? {
            fill(activity, id to text)
            return activity.findViewById<EditText>(id).error?.toString()
        }
        // Each fill triggers that field's rule at once, so the error is read straight after
        // setText.
        assertEquals("Name Must consist of 4 to 20 characters", error(R.id.name, "abc"))
        assertEquals("Only . and @ characters allowed", error(R.id.email, "a b@mail.example"))
        assertEquals("Enter Valid Email", error(R.id.email, "asha.mail"))
        assertEquals("Password Must consist of 4 to 20 characters", error(R.id.password, "abc"))
        assertEquals("Only @ special character allowed", error(R.id.password, "pass#123"))
        assertEquals("Both the passwords do not match", error(R.id.confirmpassword, "pass@124"))
        // Twelve digits hit the upper limit, four hit the exact-length rule.
        assertEquals("Number cannot be grated than 11 digits", error(R.id.number, "030012345678"))
        assertEquals("Number should be 11 digits", error(R.id.number, "0300"))
        // With every field now invalid, register only toasts, and no POST carrying the address
        // reaches the shop.
        activity.findViewById<View>(R.id.register).performClick()
        assertEquals("All fields are rquired", ShadowToast.getTextOfLatestToast())
        assertFalse(shop.requests.any { it.startsWith("POST") && it.contains("1 Mall") })
    }

    @Test
    fun registerPicksPictureAndLinks() {
        val activity = Robolectric.buildActivity(Register::class.java).setup().get()
        activity.findViewById<View>(R.id.uploadpic).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals("image/*", pick.intent.type)
        assertEquals(1000, pick.requestCode)
        val picture = Uri.parse("content://media/picture.png")
        val png = ByteArrayOutputStream()
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        // A real 4x4 PNG is served for the URI so Register can decode an actual bitmap through the
        // content resolver.
        shadowOf(activity.contentResolver).registerInputStream(picture, ByteArrayInputStream(png.toByteArray()))
        // receiveResult routes the reply to the pending pick started with this intent, as if the
        // gallery had returned the picture's URI.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picture))
        assertTrue(activity.findViewById<ImageView>(R.id.profilepic).drawable is BitmapDrawable)

        assertEquals(LoginActivity::class.java.name, clickOpens(activity, R.id.login_now))
        assertEquals(ForgotPassword::class.java.name, clickOpens(activity, R.id.forgot_pass))
    }

    @Test
    fun signInChecksStoredPassword() {
        TestShop.customer("lina@mail.example", "secret@1")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        fun signIn(email: String, password: String) {
            fill(activity, R.id.email to email, R.id.password to password)
            activity.findViewById<View>(R.id.login).performClick()
        }
        val asked = shop.requests.size
        signIn("lina@mail.example", "")
        assertEquals("All fields are rquired", ShadowToast.getTextOfLatestToast())
        // An empty password must not reach the shop: the request count stays the same.
        assertEquals(asked, shop.requests.size)
        signIn("lina@mail.example", "wrong@1")
        // Toasts accumulate, so waiting for the running count separates this reply from the
        // previous one.
        waitUntil { ShadowToast.shownToastCount() == 2 }
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast())
        signIn("nobody@mail.example", "secret@1")
        waitUntil { ShadowToast.shownToastCount() == 3 }
        // Unknown email and wrong password give the same message, and the screen stays open.
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        signIn("lina@mail.example", "secret@1")
        // Success finishes the sign-in screen, then MainActivity starts and the session holds the
        // email.
        waitUntil { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, started(activity))
        assertEquals("lina@mail.example", UserSession(activity).userDetails["email"])

        assertEquals(Register::class.java.name, clickOpens(activity, R.id.register_now))
        assertEquals(ForgotPassword::class.java.name, clickOpens(activity, R.id.forgot_pass))
    }

    @Test
    fun forgotPasswordMailsKnownAddress() {
        TestShop.customer("omar@mail.example", "mypass@9")
        val activity = Robolectric.buildActivity(ForgotPassword::class.java).setup().get()
        fill(activity, R.id.email to "nobody@mail.example")
        activity.findViewById<View>(R.id.send).performClick()
        // An email with no customer only toasts and sends nothing, so mails.single() below sees
        // exactly one message.
        waitUntil { ShadowToast.getTextOfLatestToast() == "No account with this email" }

        fill(activity, R.id.email to "omar@mail.example")
        activity.findViewById<View>(R.id.send).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Your password was mailed to you" }
        val reminder = mails.single()
        assertEquals("omar@mail.example", reminder.allRecipients.single().toString())
        assertTrue((reminder.content as String).contains("mypass@9"))
    }
}
