/* Stand-ins for kotlinx.coroutines flow internals: the combine block, the scope coroutine and the safe collector. */
package i7

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow

/** Combines the flows and emits each combined value to the collector. */
class k_2(private val flows: Array<h7.g_2>, private val factory: h7.q_2, private val collector: h7.h_2, unused: Any?) {
    suspend fun run() {
        combine(flows.map { source -> flow<Any?> { source.M(this) } }) { factory.combine(it) }.collect(collector)
    }
}

/** Scope coroutine: its completion resumes the caller. */
class m_2(private val caller: Continuation<Unit>, override val context: CoroutineContext) : Continuation<Any?> {
    override fun resumeWith(result: Result<Any?>) = caller.resumeWith(result.map { })
}

/** Safe collector: emits to the wrapped collector. */
class q_2(private val collector: h7.h_2, @JvmField val context: CoroutineContext) : FlowCollector<Any?> {
    @JvmField
    var released = false

    override suspend fun emit(value: Any?) = collector.emit(value)

    fun releaseIntercepted() {
        released = true
    }
}
