/* Stand-in for the translation plugin's delete-model callback: deletes a downloaded model, then answers "success". */
package R0

class r(private val reply: n6.Result, private val manager: R2.e_2, private val model: O4.b_2, private val kind: Int) : A3.OnSuccessListener {
    override fun onSuccess(result: Any?) {
        if (result == true) manager.delete(model)
        reply.success("success")
    }
}
