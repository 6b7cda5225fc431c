/* Stand-in for the Kotlin standard library's String.toIntOrNull under its shrunk name. */
package d7

object o_2 {
    @JvmStatic
    fun q(text: String): Int? = text.toIntOrNull()
}
