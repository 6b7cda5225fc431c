/* Stand-ins for Media3's Log and Util. */
package G0

import android.util.Log

object a_2 {
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}

object K_2 {
    /** constrainValue: value clamped to min..max. */
    fun k(value: Long, min: Long, max: Long): Long = maxOf(min, minOf(value, max))
}
