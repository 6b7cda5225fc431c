/* Stand-ins for kotlinx.coroutines flows: a flow, its collector, catch and combine's array factory. */
package h7

import kotlinx.coroutines.flow.FlowCollector

typealias h_2 = FlowCollector<Any?>

/** Flow. */
interface g_2 {
    suspend fun M(collector: h_2)
}

typealias c_2 = g_2

/** Combine's array factory around its transform. */
class q_2(private val unused: Any?, private val transform: F2.k_2) {
    fun combine(values: Array<Any?>): Any? = transform.transform(values)
}

object v_2 {
    /** catchImpl: collects upstream into the collector; returns what it threw, or null. */
    suspend fun b(upstream: c_2, collector: h_2): Any? = try {
        upstream.M(collector)
        null
    } catch (e: Throwable) {
        e
    }
}
