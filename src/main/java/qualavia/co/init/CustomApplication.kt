/*
 * Keeps the application context in a static field, set once when the process's Application is
 * created.
 */
package qualavia.co.init

import android.app.Application
import android.content.Context

class CustomApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        context = applicationContext
    }

    companion object {
        var context: Context? = null
            private set
    }
}
