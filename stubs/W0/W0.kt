/* Stand-ins for Media3's progressive media period (its handler) and its maybe-finish-prepare runnable. */
package W0

import android.os.Handler

class s_2(@JvmField val y: Handler) {
    @JvmField
    var prepared = 0
}

class p_2(private val source: s_2, private val kind: Int) : Runnable {
    override fun run() {
        source.prepared++
    }
}
