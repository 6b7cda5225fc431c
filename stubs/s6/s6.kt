/* Stand-ins for firebase_core's host-API reply: the result types and the reply wrapper. */
package s6

interface f_2

interface g_2

/** Reply: a is the kind of answer, b the values sent, c the channel reply. */
class i_2(@JvmField val a: Int, @JvmField val b: MutableList<Any?>, @JvmField val c: n6.Reply) {
    /** Answers the error as [class name, message, cause]. */
    fun a(error: Any?) {
        val e = error as Throwable?
        c.reply(arrayListOf(e?.javaClass?.simpleName, e?.message, e?.cause?.toString()))
    }
}
