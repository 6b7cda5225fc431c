/* Stand-in for a compiled suspend lambda of kotlinx.coroutines: the retryWhen predicate (collector, cause, attempt). */
package B2

import kotlin.coroutines.Continuation

abstract class p_2 : (h7.h_2, Throwable, Long, Continuation<Boolean>) -> Any?
