/*
 * Stand-in for a merged class: ML Kit's RemoteModelManager (the models downloaded on this device,
 * kept in memory), Firebase's component-discovery holder (y: the service class) and a value sink (u).
 */
package R2

class e_2(private val kind: Int) {
    @JvmField
    var y: Any? = null

    private val models = HashSet<String>()

    @JvmField
    val values = ArrayList<String>()

    @Synchronized
    fun download(model: O4.b_2) = models.add(model.language)

    @Synchronized
    fun delete(model: O4.b_2) = models.remove(model.language)

    /** isModelDownloaded, handed to the listener. */
    fun r(model: O4.b_2, listener: A3.OnSuccessListener) {
        A3.i_2.forResult(synchronized(this) { model.language in models }).b(A3.k_2.a, listener)
    }

    fun u(value: String) {
        values.add(value)
    }
}
