/*
 * Signs a customer in by fetching the shop's customers for the typed email and comparing the typed
 * password with the first match's shipping company value. lookUpCustomer is shared with
 * ForgotPassword; each call builds a fresh WooCommerce client and enqueues an asynchronous search,
 * so results arrive in the given callback. On a match the first name, email and shop id go into
 * UserSession and MainActivity opens; every other outcome only toasts.
 */
package qualavia.co

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat

import qualavia.co.networksync.CheckInternetConnection
import qualavia.co.usersession.UserSession

import com.kaopiz.kprogresshud.KProgressHUD

import es.dmoral.toasty.Toasty

import me.gilo.woodroid.Woocommerce
import me.gilo.woodroid.models.Customer

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Asks the shop for the customers of this email; sign-in and forgot-password both start here.
internal fun lookUpCustomer(email: String, callback: Callback<List<Customer>>) {
    val woocommerce = Woocommerce.Builder()
        .setSiteUrl("https://shop.example")
        .setApiVersion(Woocommerce.API_V2)
        .setConsumerKey("YOUR_CONSUMER_KEY")
        .setConsumerSecret("YOUR_CONSUMER_SECRET")
        .build()
    // enqueue returns at once; Retrofit on Android delivers onResponse or onFailure on the main
    // thread, so callers may touch views there.
    woocommerce.CustomerRepository().findByEmail(email).enqueue(callback)
}

/**
 * Signs a customer in: the password must equal the one Register stored in the shipping company.
 */
class LoginActivity : AppCompatActivity() {
    private lateinit var edtemail: EditText
    private lateinit var edtpass: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        CheckInternetConnection(this).checkConnection()

        val appname = findViewById<TextView>(R.id.appname)
        appname.typeface = ResourcesCompat.getFont(this, R.font.blacklist)

        edtemail = findViewById(R.id.email)
        edtpass = findViewById(R.id.password)
        findViewById<Button>(R.id.login).setOnClickListener { login(edtemail.text.toString(), edtpass.text.toString()) }
        findViewById<TextView>(R.id.register_now).setOnClickListener { open(Register::class.java) }
        findViewById<TextView>(R.id.forgot_pass).setOnClickListener { open(ForgotPassword::class.java) }
    }

    /**
     * Finishing after the start keeps this screen off the back stack, so back from the opened
     * screen does not return to sign-in.
     */
    private fun open(screen: Class<*>) {
        startActivity(Intent(this, screen))
        finish()
    }

    private fun login(email: String, password: String) {
        // Empty input stops here, before any request is made or the progress HUD appears.
        if (email.isEmpty() || password.isEmpty()) {
            Toasty.error(this, "All fields are rquired").show()
            return
        }
        // Not cancellable, so the HUD blocks input until one of the two callbacks dismisses it.
        val hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel("Please wait")
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(.5f)
            .show()
        lookUpCustomer(email, object : Callback<List<Customer>> {
            override fun onResponse(call: Call<List<Customer>>, response: Response<List<Customer>>) {
                hud.dismiss()
                val customer = response.body()?.firstOrNull()
                // A customer without a shipping address gives null, which never equals the
                // non-empty password, so it counts as wrong; unknown emails and wrong passwords
                // get the same message.
                if (customer != null && customer.getShippingAddress()?.getCompany() == password) {
                    // No mobile is passed; putting a null string removes that key, so userDetails
                    // later reads it as empty.
                    UserSession(this@LoginActivity)
                        .createLoginSession(customer.getFirstName(), customer.getEmail(), null, customer.getId())
                    open(MainActivity::class.java)
                } else {
                    Toasty.error(this@LoginActivity, "Wrong email or password", Toast.LENGTH_LONG, true).show()
                }
            }

            override fun onFailure(call: Call<List<Customer>>, t: Throwable) {
                hud.dismiss()
                Toasty.error(this@LoginActivity, "Something Went Wrong").show()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        CheckInternetConnection(this).checkConnection()
    }
}
