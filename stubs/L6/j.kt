/* Stand-in for a Kotlin SuspendLambda: a flow's onStart action, called with its collector. */
package L6

import kotlin.coroutines.Continuation

abstract class j : (i7.q_2, Continuation<Any?>) -> Any?
