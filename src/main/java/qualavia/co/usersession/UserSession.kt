/*
 * Keeps sign-in state in the private UserSession preferences file; instances built on any context
 * of the app read and write the same values.
 */
package qualavia.co.usersession

import android.content.Context

/**
 * The signed-in user, kept in SharedPreferences.
 */
class UserSession(context: Context) {
    private val pref = context.getSharedPreferences("UserSession", Context.MODE_PRIVATE)

    val isLoggedIn: Boolean
        get() = pref.getBoolean("is_logged_in", false)

    // Keys: name, email, mobile, photo; a missing value reads as "".
    val userDetails: HashMap<String, String>
        get() = HashMap(listOf("name", "email", "mobile", "photo").associateWith { pref.getString(it, null) ?: "" })

    fun createLoginSession(name: String?, email: String?, mobile: String?, id: Int) {
        // A null name, email or mobile removes that key, which userDetails then reports as an
        // empty string.
        pref.edit().putBoolean("is_logged_in", true).putString("name", name).putString("email", email)
            .putString("mobile", mobile).putInt("id", id).apply()
    }

    fun setOTP(otp: String?) {
        pref.edit().putString("otp", otp).apply()
    }
}
