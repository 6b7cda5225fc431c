/* Stand-in for Play services' Preconditions. */
package b3

object s_2 {
    fun f(reference: Any?): Any = reference ?: throw NullPointerException("null reference")
}
