/* Stand-in for a Kotlin SuspendLambda: a flow's onStart action, called with its collector. */
package L6

import kotlin.coroutines.Continuation

open class j(private val body: suspend (i7.q_2) -> Any?) : (i7.q_2, Continuation<Any?>) -> Any? {
    /** A suspend lambda's invoke: its result, or COROUTINE_SUSPENDED. */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(c: i7.q_2, k: Continuation<Any?>) = (body as (i7.q_2, Continuation<Any?>) -> Any?)(c, k)
}
