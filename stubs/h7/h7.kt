/* Stand-ins for kotlinx.coroutines flow internals: catch and combine's array factory. */
package h7

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Combine's array factory around its transform. */
class q_2(private val unused: Any?, private val transform: F2.k_2) {
    fun combine(values: Array<Any?>): Any? = transform.transform(values)
}

object v_2 {
    /** catchImpl: collects upstream into the collector; returns what it threw, or null. */
    suspend fun b(upstream: Flow<Any?>, collector: FlowCollector<Any?>): Any? = try {
        upstream.collect(collector)
        null
    } catch (e: Throwable) {
        e
    }
}
