/* Stand-in for a compiled suspend lambda of kotlinx.coroutines: the retryWhen predicate (collector, cause, attempt). */
package B2

import kotlin.coroutines.Continuation

open class p_2(private val body: suspend (h7.h_2, Throwable, Long) -> Boolean) : (h7.h_2, Throwable, Long, Continuation<Boolean>) -> Any? {
    /** A suspend lambda's invoke: its result, or COROUTINE_SUSPENDED. */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(c: h7.h_2, e: Throwable, n: Long, k: Continuation<Boolean>) = (body as (h7.h_2, Throwable, Long, Continuation<Boolean>) -> Any?)(c, e, n, k)
}
