/* Stand-ins for androidx.concurrent's CallbackToFutureAdapter: the completer and the resolver. */
package Y

class Completer {
    @JvmField
    var value: Any? = null

    @JvmField
    var isSet = false

    fun set(result: Any?): Boolean {
        if (isSet) return false
        value = result
        isSet = true
        return true
    }
}

interface Resolver {
    fun attachCompleter(completer: Completer): Any?
}
