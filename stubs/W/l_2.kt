/* Stand-in for androidx.collection's SimpleArrayMap. */
package W

class l_2 : HashMap<Any?, Any?>()
