/* Stand-ins for the Kotlin standard library's collection helpers under their shrunk names; they hand on to the stdlib. */
package H6

object k_2 {
    /** collectionSizeOrDefault: the size of a collection, else 10. */
    @JvmStatic
    fun e(items: Iterable<*>): Int = if (items is Collection<*>) items.size else 10
}

object v_2 {
    /** mapCapacity: a hash map capacity that holds that many entries without growing. */
    @JvmStatic
    fun a(expectedSize: Int): Int = when {
        expectedSize < 3 -> expectedSize + 1
        expectedSize < 1 shl 30 -> (expectedSize / 0.75f + 1.0f).toInt()
        else -> Int.MAX_VALUE
    }

    @JvmStatic
    fun b(pair: Pair<String, Any?>): Map<String, Any?> = mapOf(pair)

    @JvmStatic
    fun c(vararg pairs: Pair<String, Any?>): Map<String, Any?> = mapOf(*pairs)
}
