/*
 * Registers a new shop customer from a sign-up form and then sends a welcome email. Text watchers
 * show inline errors while the user types, and the register button re-runs the same rules through
 * the validate functions before anything is sent. When the rules pass, a Woocommerce customer is
 * created through an asynchronous Retrofit call. A 201 response saves a login session and starts
 * the sendemail task. That task stores a four-digit OTP in UserSession, sends the mail over SMTP
 * on a background thread and then opens MainActivity. All watchers and validators write into the
 * one check field, so its value always belongs to whichever field was examined last.
 */
package qualavia.co

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat

import qualavia.co.networksync.CheckInternetConnection
import qualavia.co.usersession.UserSession

import com.kaopiz.kprogresshud.KProgressHUD

import de.hdodenhof.circleimageview.CircleImageView

import es.dmoral.toasty.Toasty

import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.security.SecureRandom
import java.util.Properties

import javax.mail.Authenticator
import javax.mail.Message
import javax.mail.MessagingException
import javax.mail.PasswordAuthentication
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeMessage

import me.gilo.woodroid.Woocommerce
import me.gilo.woodroid.models.Customer
import me.gilo.woodroid.models.ShippingAddress

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Register : AppCompatActivity() {
    private lateinit var edtname: EditText
    private lateinit var edtemail: EditText
    private lateinit var edAdress: EditText
    private lateinit var edtpass: EditText
    lateinit var edtcnfpass: EditText
    lateinit var edtnumber:EditText
    private lateinit var upload: ImageView
    private lateinit var image: CircleImageView
    /**
     * This is only assigned once an image has been picked and decoded in onActivityResult, so
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var profilePicture: Bitmap
    var password: String? = null
    var email: String? = null
    var name: String? = null
    var mobile:String?=null
    private var address: String? = null
    /**
     * This is a scratch value shared by every watcher and validator. Each one overwrites it before
     * reading it, so no value carries over between checks.
     */
    private var check: String? = null
    /**
     * This becomes true only after a picked image has been decoded and shown.
     */
    private var IMAGE_STATUS = false
    private var profile: String? = null
    /**
     * Watchers only set an error icon on the field and never block input; the register button
     * enforces the rules again through validateName and the other validators.
     */
    internal var nameWatcher: TextWatcher = object : TextWatcher {

        override fun afterTextChanged(s: Editable) {
            check= s.toString()
            if(check!!.length <4 || check!!.length >20){
                edtname.error="Name Must consist of 4 to 20 characters"
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }
    /**
     * The checks run in order and return early, so only the first failing message is shown. For
     * example, "a@b" has length 3 and gets the length error even though it also lacks a dot.
     */
    internal var emailWatcher: TextWatcher = object : TextWatcher {

        override fun afterTextChanged(s: Editable) {
            check= s.toString()
            if(check!!.length <4 || check!!.length >40){
                edtemail.error="Email Must consist of 4 to 20 characters"
                return
            }
            if(!check!!.matches("^[A-Za-z0-9.@]+".toRegex())){
                edtemail.error="Only . and @ characters allowed"
                return
            }

            // This only tests that both characters appear somewhere, so "a.b@c" passes.
            if(!check!!.contains("@") || !check!!.contains(".")){
                edtemail.error="Enter Valid Email"
            }

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }
    /**
     * The password watcher applies the same two rules as validatePass: 4 to 20 characters, drawn
     * only from letters, digits and @.
     */
    internal var passWatcher: TextWatcher = object : TextWatcher {

        override fun afterTextChanged(s: Editable) {
            check= s.toString()
            if(check!!.length <4 || check!!.length >20){
                edtpass.error="Password Must consist of 4 to 20 characters"
                return
            }
            if(!check!!.matches("^[A-Za-z0-9@]+".toRegex())){
                edtpass.error="Only @ special character allowed"
            }

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }
    }
    /**
     * This runs only when the confirm field changes. Editing the password field afterwards does
     * not refresh this error, but validateCnfPass compares the two fields again on submit.
     */
    internal var cnfpassWatcher: TextWatcher = object : TextWatcher {

        override fun afterTextChanged(s: Editable) {
            check= s.toString()
            if(check != edtpass.text.toString()){
                edtcnfpass.error="Both the passwords do not match"
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }
    /**
     * Only the length is checked here, so exactly 11 characters passes whether or not they are
     * digits. For example, 10 characters gives the "should be 11" error and 12 gives the other
     * message.
     */
    internal var numberWatcher: TextWatcher = object : TextWatcher {

        override fun afterTextChanged(s: Editable) {
            check= s.toString()
            if(check!!.length >11){
                edtnumber.error="Number cannot be grated than 11 digits"
            }
            else if(check!!.length <11){
                edtnumber.error="Number should be 11 digits"
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }
    companion object{
        val TAG = "MyTag"
    }

    /**
     * This is filled in by sendemail.onPreExecute and saved to the session there.
     */
    private var otp: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        // The connection check runs again in onResume, so it also happens when the user comes back
        // to this screen.
        CheckInternetConnection(this).checkConnection()

        val typeface = ResourcesCompat.getFont(this, R.font.blacklist)

        val appname = findViewById<TextView>(R.id.appname)
        appname.typeface = typeface

        upload = findViewById(R.id.uploadpic)
        image = findViewById(R.id.profilepic)
        // Request code 1000 is the value onActivityResult matches to recognise the picked image.
        upload.setOnClickListener { startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), 1000) }

        edtname = findViewById(R.id.name)
        edtemail = findViewById(R.id.email)
        edAdress = findViewById(R.id.adress)
        edtpass = findViewById(R.id.password)
        edtcnfpass=findViewById(R.id.confirmpassword)
        edtnumber=findViewById(R.id.number)
        edtname.addTextChangedListener(nameWatcher)
        edtemail.addTextChangedListener(emailWatcher)
        edtpass.addTextChangedListener(passWatcher)
        edtcnfpass.addTextChangedListener(cnfpassWatcher)
        edtnumber.addTextChangedListener(numberWatcher)
        val register = findViewById<Button>(R.id.register)
        register.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The && chain stops at the first false, so the later validators do not run once
                // one fails.
                if (validateName() && validateEmail() && validatePass() && validateCnfPass() && validateNumber()) {
                    name = edtname.text.toString()
                    email = edtemail.text.toString()
                    // The password is read from the confirm field, which validateCnfPass has just
                    // shown to equal the password field.
                    password = edtcnfpass.text.toString()
                    mobile=edtnumber.text.toString()


                    // The HUD cannot be cancelled by the user and is dismissed only inside
                    // onResponse or onFailure.
                    val hud = KProgressHUD.create(this@Register)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel("Please wait")
                        .setCancellable(false)
                        .setAnimationSpeed(2)
                        .setDimAmount(.5f)
                        .show()

                    var cust = Customer()


                    val woocommerce = Woocommerce.Builder()
                        .setSiteUrl("https://shop.example")
                        .setApiVersion(Woocommerce.API_V2)
                        .setConsumerKey("YOUR_CONSUMER_KEY")
                        .setConsumerSecret("YOUR_CONSUMER_SECRET")
                        .build()
                    cust.setEmail(email)
                    cust.setFirstName(name)
                    // The single name field fills the first name, last name and username.
                    cust.setLastName(name)
                    cust.setPassword(password)
                    cust.setUsername(name)
                    var adr=ShippingAddress()
                    adr.setCompany(password)
                    cust.setShippingAddress(adr)
                    // The call runs asynchronously through enqueue, and on Android Retrofit
                    // delivers both callbacks on the main thread, so they can touch views and show
                    // toasts.
                    val call = woocommerce.CustomerRepository().create(cust)
                    call.enqueue(object : Callback<Customer> {
                        override fun onResponse(call: Call<Customer>, response: Response<Customer>) {
                            hud.dismiss()
                            Log.d("customer", response.toString())
                            // A 400 is read as a duplicate account. The else-if below excludes 400
                            // so that only one toast appears: 400 shows this message, 201 takes
                            // the success path, and any other code such as 500 shows the generic
                            // error.
                            if (response.code() == 400) {
                                Toasty.error(this@Register, "User already exists..").show()
                            }
                            if (response.code() == 201) {
                                // A 201 is assumed to carry a body; a null body would throw here.
                                val customer = response.body()!!
                                val id = customer.getId()

                                val session = UserSession(this@Register)
                                // The session is saved before the email is sent, so the user stays
                                // logged in even if the mail later fails.
                                session.createLoginSession(name, email, mobile,id)
                                Toasty.success(
                                    this@Register,
                                    "Registered Succesfully",
                                    Toast.LENGTH_SHORT,
                                    true
                                ).show()
                                // The task takes the email as its only argument and moves on to
                                // MainActivity when it finishes.
                                sendemail().execute(email)
                            } else if (response.code() != 400) {
                                Toasty.error(
                                    this@Register,
                                    "Something Went Wrong",
                                    Toast.LENGTH_LONG,
                                    true
                                ).show()
                            }


                        }

                        // This is reached on network or conversion failures, when no HTTP status
                        // is available.
                        override fun onFailure(call: Call<Customer>, t: Throwable) {
                            hud.dismiss()
                            Toasty.error(this@Register, "Something Went Wrong").show()
                        }

                    })
                } else {
                    // Every validation failure gives this same message; the specific reason is
                    // visible only through the field errors set by the watchers.
                    Toasty.error(this@Register, "All fields are rquired").show()
                }
            }
        })
        val reg = findViewById<TextView>(R.id.login_now)
        reg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivity(Intent(this@Register, LoginActivity::class.java))
                // finish() takes this screen off the back stack, so pressing back from the login
                // screen does not return here.
                finish()
            }
        })
        val forgot = findViewById<TextView>(R.id.forgot_pass)
        forgot.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivity(Intent(this@Register, ForgotPassword::class.java))
                finish()
            }
        })


    }

    /**
     * Android ignores the quality argument for PNG, which is lossless. Base64.DEFAULT inserts line
     * breaks into the encoded output.
     */
    private fun convertBitmapToString(profilePicture: Bitmap) {
        val baos = ByteArrayOutputStream()
        profilePicture.compress(Bitmap.CompressFormat.PNG, 50, baos)
        val imageBytes = baos.toByteArray()
        profile = Base64.encodeToString(imageBytes, Base64.DEFAULT)
        Log.d("profile_base", profile!!)

    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    val imageUri = data.data
                    // The image is streamed through the content resolver from the URI returned by
                    // the picker.
                    val imageStream = contentResolver.openInputStream(imageUri!!)
                    profilePicture = BitmapFactory.decodeStream(imageStream)
                    image.setImageBitmap(profilePicture)
                    IMAGE_STATUS = true
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Only exactly 11 characters is accepted. For example, "0300123456" has length 10 and returns
     * false.
     */
    internal fun validateNumber(): Boolean {
        check=edtnumber.text.toString()
        Log.e("inside number", "" + check!!.length + " ")
        if(check!!.length>11){
            return false
        }
        return if(check!!.length<11){
            false
        }else{
            true
        }
    }
    /**
     * This is a plain string comparison. Two empty fields would match, but validatePass runs
     * earlier in the chain and rejects an empty password.
     */
    internal fun validateCnfPass(): Boolean {
        check= edtcnfpass.text.toString()
        if(check==edtpass.text.toString()){
            return true
        }
        return false
    }

    internal fun validatePass(): Boolean {
        check= edtpass.text.toString()
        if(check!!.length <4 || check!!.length >20){
            return false
        }
         if(!check!!.matches("^[A-Za-z0-9@]+".toRegex())){
            return false
        }
        return true
    }
    /**
     * These are the same three rules as emailWatcher, in the same order, returning false instead
     * of setting an error.
     */
    internal fun validateEmail(): Boolean {
        check= edtemail.text.toString()
        if(check!!.length <4 || check!!.length >40){
            return false
        }
        if(!check!!.matches("^[A-Za-z0-9.@]+".toRegex())){
            return false
        }

         if(!check!!.contains("@") || !check!!.contains(".")){
            return false
        }
        return true
    }
    /**
     * Only the length is checked, so any characters are accepted.
     */
    internal fun validateName(): Boolean {
        check= edtname.text.toString()
        return if(check!!.length <4 || check!!.length >20){
            false
        } else true
    }
    private fun validateAddress(): Boolean {
        check= edtname.text.toString()
        return if(check!!.length <4 || check!!.length >20){
            false
        } else true
    }
    override fun onResume() {
        super.onResume()
        CheckInternetConnection(this).checkConnection()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Transport.send blocks on the network, and Android throws NetworkOnMainThreadException for
     * network work on the main thread. That is why this is only called from
     * sendemail.doInBackground.
     */
    private fun sendEmail(email: String?) {
        val properties = Properties()
        properties["mail.smtp.host"] = "mail.shop.example"
        properties["mail.smtp.socketFactory.port"] = "465"
        properties["mail.smtp.socketFactory.class"] = "javax.net.ssl.SSLSocketFactory"
        properties["mail.smtp.auth"] = "true"
        properties["mail.smtp.port"] = "465"
        // getDefaultInstance returns the process-wide default session; once it exists, later calls
        // get that same session and their properties are not applied.
        val session = Session.getDefaultInstance(properties, object : Authenticator() {
            override fun getPasswordAuthentication(): PasswordAuthentication {
                return PasswordAuthentication("support@shop.example", "YOUR_SMTP_PASSWORD")
            }
        })

        try {
            val message: MimeMessage = MimeMessage(session)
            message.setFrom(InternetAddress("support@shop.example"))
            message.setRecipients(
                Message.RecipientType.TO,
                arrayOf(
                    *InternetAddress.parse(email)
                )
            )
            message.setSubject("Greetings from Example Shop")
            // name is the activity field set in the register click handler before this task
            // starts.
            message.setText("Hello Mr/Miss, " + name + "\n " + getString(R.string.registermail1))
            Transport.send(message)
        } catch (e: MessagingException) {
            e.printStackTrace()
        }
    }

    // Stores a new OTP in the session, mails the welcome message and opens the main screen.
    inner class sendemail : AsyncTask<String?, Int?, Int?>() {
        /**
         * The HUD is created in init, which runs when the task is constructed on the main thread,
         * and is dismissed in onPostExecute.
         */
        internal val progressDialog: KProgressHUD
        override fun onPreExecute() {
            super.onPreExecute()
            val session = UserSession(this@Register)
            val random = SecureRandom()
            // nextInt(10000) gives a value from 0 to 9999, and %04d pads it to four digits, so 42
            // becomes "0042".
            otp = String.format("%04d", random.nextInt(10000))
            session.setOTP(otp)
            progressDialog.show()
        }

        /**
         * Only the first argument is used, which is the email passed to execute in onResponse.
         */
        override fun doInBackground(vararg mail: String?): Int? {
            sendEmail(mail[0])
            return 1
        }

        /**
         * This runs on the main thread after the mail attempt, then replaces this screen with
         * MainActivity.
         */
        override fun onPostExecute(integer: Int?) {
            super.onPostExecute(integer)
            progressDialog.dismiss()
            val intent = Intent(this@Register, MainActivity::class.java)
            startActivity(intent)
            finish()
        }

        init {
            progressDialog = KProgressHUD.create(this@Register)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Setting Profile")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(.5f)
                .show()
        }
    }

}
