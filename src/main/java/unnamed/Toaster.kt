package unnamed

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.solnofen.fxtrade.MainApplication

/**
 * Shows toasts over whatever screen is up, from any thread.
 */
object Toaster {
    @JvmStatic
    fun showLong(message: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(MainApplication.instance, message, Toast.LENGTH_LONG).show()
        }
    }
}
