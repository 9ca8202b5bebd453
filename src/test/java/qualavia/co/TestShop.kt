package qualavia.co

import android.os.Looper
import me.gilo.woodroid.Woocommerce
import me.gilo.woodroid.models.Customer
import me.gilo.woodroid.models.ShippingAddress
import org.robolectric.Shadows.shadowOf
import shop.ShopServer
import java.io.File
import java.net.ServerSocket
import java.net.URLClassLoader
import java.time.Duration
import java.util.Properties
import javax.mail.Authenticator
import javax.mail.Session
import javax.mail.internet.MimeMessage

/** The stand-in shop and the GreenMail server that the tests run the app against. */
object TestShop {
    val shop by lazy { ShopServer() }
    // GreenMail reads the default javax.mail session without an authenticator, which the app's session
    // refuses, so it runs in a class loader of its own with its own javax.mail.
    private val loader by lazy {
        val path = System.getProperty("java.class.path").split(File.pathSeparator).map { File(it).toURI().toURL() }
        URLClassLoader(path.toTypedArray(), ClassLoader.getPlatformClassLoader())
    }
    private val mailSettings = Properties()
    private val greenMail by lazy {
        val setup = loader.loadClass("com.icegreen.greenmail.util.ServerSetupTest").getField("SMTP").get(null)
        val server = loader.loadClass("com.icegreen.greenmail.util.GreenMail").getConstructor(setup.javaClass)
            .newInstance(setup.javaClass.getMethod("dynamicPort").invoke(setup))
        call(server, "start")
        // The app takes Session.getDefaultInstance, which hands back this session, made first; it reads
        // mailSettings as they stand when a mail is sent.
        mailSettings["mail.smtp.host"] = "127.0.0.1"
        Session.getDefaultInstance(mailSettings, object : Authenticator() {})
        server
    }

    private fun call(target: Any, method: String): Any? = target.javaClass.getMethod(method).invoke(target)

    // The mails GreenMail has received, read back through this side's javax.mail.
    val mails: List<MimeMessage>
        get() = (call(greenMail, "getReceivedMessages") as Array<*>).map { message ->
            val raw = loader.loadClass("com.icegreen.greenmail.util.GreenMailUtil")
                .getMethod("getWholeMessage", loader.loadClass("javax.mail.Part")).invoke(null, message)
            MimeMessage(Session.getInstance(Properties()), (raw as String).byteInputStream())
        }

    fun open() {
        System.setProperty("woodroid.site", shop.url)
        mailSettings["mail.smtp.port"] = call(call(greenMail, "getSmtp")!!, "getPort").toString()
        call(greenMail, "purgeEmailFromAllMailboxes")
    }

    fun mailDown() {
        mailSettings["mail.smtp.port"] = ServerSocket(0).use { it.localPort }.toString()
    }

    // The shop answers 404 to each request, under a path it doesn't serve.
    fun shopRefuses() = System.setProperty("woodroid.site", "${shop.url}/closed")

    fun shopDown() {
        val closed = ShopServer()
        closed.stop()
        System.setProperty("woodroid.site", closed.url)
    }

    // A customer as Register creates it, the password kept in the shipping company.
    fun customer(email: String, password: String) {
        val customer = Customer()
        customer.setEmail(email)
        customer.setFirstName("Lina")
        customer.setShippingAddress(ShippingAddress().apply { setCompany(password) })
        Woocommerce.Builder().setSiteUrl("https://shop.example").setApiVersion(Woocommerce.API_V2)
            .setConsumerKey("key").setConsumerSecret("secret").build().CustomerRepository().create(customer).execute()
    }

    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }
}
