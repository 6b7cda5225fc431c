/* Stand-ins for Gson's ObjectConstructor and UnsafeAllocator. */
package y4

import java.lang.reflect.Method

interface p_2 {
    fun c(): Any?
}

/** Allocates an instance without running a constructor. */
class x_2(private val unsafe: Any, private val allocate: Method) {
    fun a(type: Class<*>): Any? = allocate.invoke(unsafe, type)

    companion object {
        @JvmField
        val a = Class.forName("sun.misc.Unsafe").let {
            val field = it.getDeclaredField("theUnsafe")
            field.isAccessible = true
            x_2(field.get(null), it.getMethod("allocateInstance", Class::class.java))
        }
    }
}
