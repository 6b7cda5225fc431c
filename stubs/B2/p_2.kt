/* Stand-in for a compiled suspend lambda of kotlinx.coroutines: the retryWhen predicate (collector, cause, attempt). */
package B2

import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.FlowCollector

open class p_2(private val body: suspend (FlowCollector<Any?>, Throwable, Long) -> Boolean) : (FlowCollector<Any?>, Throwable, Long, Continuation<Boolean>) -> Any? {
    /** A suspend lambda's invoke: its result, or COROUTINE_SUSPENDED. */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(c: FlowCollector<Any?>, e: Throwable, n: Long, k: Continuation<Boolean>) = (body as (FlowCollector<Any?>, Throwable, Long, Continuation<Boolean>) -> Any?)(c, e, n, k)
}
