/* Stand-in for the translation plugin's failure listener: answers the error. */
package Y4

class b_2(private val reply: n6.Result, private val kind: Int) : A3.OnFailureListener {
    override fun onFailure(e: Exception) = reply.error("error translating", e.toString(), null)
}
