/* Stand-in for CameraX's Logger. */
package I

import android.util.Log

object e_2 {
    fun c(tag: String, message: String) {
        Log.e(tag, message)
    }
}
