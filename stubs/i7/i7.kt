/* Stand-ins for kotlinx.coroutines flow internals: the combine block, the scope coroutine and the safe collector. */
package i7

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

/** Combines the flows and emits each combined value to the collector. */
class k_2(private val flows: Array<Flow<Any?>>, private val factory: h7.q_2, private val collector: FlowCollector<Any?>, unused: Any?) {
    suspend fun run() {
        combine(flows.asList()) { factory.combine(it) }.collect(collector)
    }
}

/** Scope coroutine: its completion resumes the caller. */
class m_2(private val caller: Continuation<Unit>, override val context: CoroutineContext) : Continuation<Any?> {
    override fun resumeWith(result: Result<Any?>) = caller.resumeWith(result.map { })
}

/** Safe collector: emits to the wrapped collector. */
class q_2(private val collector: FlowCollector<Any?>, @JvmField val context: CoroutineContext) : FlowCollector<Any?> {
    @JvmField
    var released = false

    override suspend fun emit(value: Any?) = collector.emit(value)

    fun releaseIntercepted() {
        released = true
    }
}
