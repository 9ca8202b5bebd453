/*
 * Warns the user with a dismiss-only alert dialog when the device reports no connected network; it
 * neither blocks the caller nor retries.
 */
package qualavia.co.networksync

import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager

class CheckInternetConnection(private val context: Context?) {

    // Shows a dialog when the device has no network connection.
    fun checkConnection() {
        val manager = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A missing active network reads as null, so it fails this test just like a disconnected
        // one.
        if (manager.activeNetworkInfo?.isConnected != true) {
            AlertDialog.Builder(context)
                .setTitle("No Internet Connection")
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton("OK", null)
                .show()
        }
    }
}
