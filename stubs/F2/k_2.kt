/* Stand-in for the transform of kotlinx.coroutines' combine: builds one value from the latest value of each flow. */
package F2

fun interface k_2 {
    fun transform(values: Array<Any?>): Any?
}
