/* Stand-in for the translation plugin's check-model callback: answers whether the model is downloaded. */
package T0

class w_2(private val reply: m6.o_2) : A3.OnSuccessListener {
    override fun onSuccess(result: Any?) = reply.success(result)
}
