/* Stand-in for share_plus's ShareSuccessManager: the pending result (x) and whether none is pending (y). */
package X5

import dev.fluttercommunity.plus.share.SharePlusPendingIntent
import java.util.concurrent.atomic.AtomicBoolean

class b_2 {
    @JvmField
    var x: n6.Result? = null

    @JvmField
    val y = AtomicBoolean(true)

    /** The share sheet has closed: the pending result gets the chosen target, or "unavailable". */
    fun onActivityResult(requestCode: Int): Boolean {
        if (requestCode != 22643) return false
        val chosen = SharePlusPendingIntent.a
        x?.success(if (chosen.isEmpty()) "dev.fluttercommunity.plus/share/unavailable" else chosen)
        x = null
        y.set(true)
        return true
    }
}
