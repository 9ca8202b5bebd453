// Stand-in for the Toasty library, which no registry serves: plain toasts that carry the text.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast

object Toasty {
    fun error(context: Context, text: CharSequence, duration: Int = Toast.LENGTH_SHORT, withIcon: Boolean = true): Toast =
        Toast.makeText(context, text, duration)

    fun success(context: Context, text: CharSequence, duration: Int, withIcon: Boolean): Toast =
        Toast.makeText(context, text, duration)
}
