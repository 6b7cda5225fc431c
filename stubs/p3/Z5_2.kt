/* Stand-ins for kotlinx.coroutines' undispatched start and for a cleaner reference. */
package p3

import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

object Z5_2 {
    /** Runs the block in the scope at once; COROUTINE_SUSPENDED when it suspends. */
    fun a(scope: i7.m_2, undispatched: Boolean, receiver: i7.m_2, block: i7.k_2): Any? =
        (suspend { block.run() }).startCoroutineUninterceptedOrReturn(scope)
}

object q7_2 {
    fun b(): Any? = Any()
}
