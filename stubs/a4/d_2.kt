/* Stand-in for Firebase's registrar provider: holds a registrar class name and makes the registrar. */
package a4

class d_2(private val kind: Int, @JvmField val name: String?) {
    fun get(): Any = Class.forName(name!!).getDeclaredConstructor().newInstance()
}
