/* Stand-in for the translation plugin's translate handler: translates the text and answers it. */
package a5

class b_2(private val translator: O4.c_2, private val text: String, private val reply: n6.Result, private val kind: Int) {
    fun a(unused: Any?) {
        translator.translate(text)
            .b(A3.k_2.a) { reply.success(it) }
            .i { reply.error("error translating", it.toString(), null) }
    }
}
