/*
 * Stand-in for a merged class: ML Kit's RemoteModelManager (the models downloaded on this device,
 * kept in memory in one store that every instance reads), Firebase's component-discovery holder
 * (y: the service class) and a value sink (u).
 */
package R2

class e_2(private val kind: Int) {
    @JvmField
    var y: Any? = null

    @JvmField
    val values = ArrayList<String>()

    fun download(model: O4.b_2) = synchronized(models) { models.add(model.language) }

    fun delete(model: O4.b_2) = synchronized(models) { models.remove(model.language) }

    /** isModelDownloaded, handed to the listener. */
    fun r(model: O4.b_2, listener: A3.OnSuccessListener) {
        A3.i_2.forResult(synchronized(models) { model.language in models }).b(A3.k_2.a, listener)
    }

    fun u(value: String) {
        values.add(value)
    }

    companion object {
        private val models = HashSet<String>()
    }
}
