/* Stand-in for the translation plugin's check-model callback: answers whether the model is downloaded. */
package T0

class w_2(private val reply: n6.Result) : A3.OnSuccessListener {
    override fun onSuccess(result: Any?) = reply.success(result)
}
