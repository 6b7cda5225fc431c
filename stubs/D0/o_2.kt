/* Stand-in for the Flutter key-event handled callback, merged with a small state holder (a, b). */
package D0

open class o_2(private val onHandled: (Boolean) -> Unit = {}) {
    @JvmField
    var a = false

    @JvmField
    var b: Any? = null

    /** onKeyEventHandled. */
    fun f(handled: Boolean) = onHandled(handled)
}
