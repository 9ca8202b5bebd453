/*
 * Looks up the typed email in the shop and, if a customer exists, mails that customer the password
 * held in their shipping company field. The lookup goes through lookUpCustomer, whose Retrofit
 * callback runs on the main thread. The mail is sent on a new thread because SMTP blocks, and the
 * outcome is posted back with runOnUiThread for the toast. Unknown emails and failed lookups only
 * show an error toast.
 */
package qualavia.co

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat

import qualavia.co.networksync.CheckInternetConnection

import es.dmoral.toasty.Toasty

import java.util.Properties

import javax.mail.Authenticator
import javax.mail.Message
import javax.mail.MessagingException
import javax.mail.PasswordAuthentication
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeMessage

import me.gilo.woodroid.models.Customer

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Mails a known customer the password that Register stored, with Register's mail settings.
 */
class ForgotPassword : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        // The check only shows a dialog; the screen is still built and the send button still works
        // offline.
        CheckInternetConnection(this).checkConnection()

        val appname = findViewById<TextView>(R.id.appname)
        appname.typeface = ResourcesCompat.getFont(this, R.font.blacklist)

        val edtemail = findViewById<EditText>(R.id.email)
        findViewById<Button>(R.id.send).setOnClickListener {
            val email = edtemail.text.toString()
            lookUpCustomer(email, object : Callback<List<Customer>> {
                override fun onResponse(call: Call<List<Customer>>, response: Response<List<Customer>>) {
                    // Only the first match counts; a null body, as on an error status, and an
                    // empty list both end in the unknown-email branch.
                    val customer = response.body()?.firstOrNull()
                    if (customer == null) {
                        Toasty.error(this@ForgotPassword, "No account with this email", Toast.LENGTH_LONG, true).show()
                        return
                    }
                    Thread {
                        val sent = try {
                            // Runs here rather than in the callback because Transport.send blocks
                            // on the network, which Android does not allow on the main thread.
                            sendPassword(email, customer.getShippingAddress()?.getCompany())
                            true
                        } catch (e: MessagingException) {
                            false
                        }
                        // Toasts must be shown from the UI thread, so the outcome is handed back
                        // there.
                        runOnUiThread {
                            if (sent) Toasty.success(this@ForgotPassword, "Your password was mailed to you", Toast.LENGTH_LONG, true).show()
                            else Toasty.error(this@ForgotPassword, "Something Went Wrong").show()
                        }
                    }.start()
                }

                override fun onFailure(call: Call<List<Customer>>, t: Throwable) {
                    Toasty.error(this@ForgotPassword, "Something Went Wrong").show()
                }
            })
        }
    }

    private fun sendPassword(email: String, password: String?) {
        val properties = Properties()
        properties["mail.smtp.host"] = "mail.shop.example"
        // Port 465 with an SSL socket factory means the connection is TLS from the first byte, not
        // upgraded later with STARTTLS.
        properties["mail.smtp.socketFactory.port"] = "465"
        properties["mail.smtp.socketFactory.class"] = "javax.net.ssl.SSLSocketFactory"
        properties["mail.smtp.auth"] = "true"
        properties["mail.smtp.port"] = "465"
        // getDefaultInstance hands out one session per process, so the settings of whichever call
        // creates it first stay in effect for later calls.
        val session = Session.getDefaultInstance(properties, object : Authenticator() {
            override fun getPasswordAuthentication(): PasswordAuthentication {
                return PasswordAuthentication("support@shop.example", "YOUR_SMTP_PASSWORD")
            }
        })
        val message = MimeMessage(session)
        message.setFrom(InternetAddress("support@shop.example"))
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(email))
        message.setSubject("Your Demo Shop password")
        message.setText("Hello, your password is: $password")
        Transport.send(message)
    }
}
