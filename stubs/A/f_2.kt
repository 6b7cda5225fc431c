/* Stand-in for ML Kit translation's task continuation (a merged lambda): makes sure the translator's model is there, then goes on. */
package A

class f_2(private val kind: Int, private val translator: P4.b_2) : A3.SuccessContinuation {
    override fun then(result: Any?): A3.i_2 = translator.downloadModelIfNeeded()
}
