/* Stand-in for the Kotlin standard library's `until` under its shrunk name. */
package p3

object l5_2 {
    @JvmStatic
    fun a(from: Int, to: Int): Iterable<Int> = from until to
}
