/* Stand-in for Gson's reflection helper: names a constructor for error messages. */
package B4

import java.lang.reflect.Constructor

object c_2 {
    @JvmField
    val a = P4.k_2()

    /** "com.example.Foo(int, java.lang.String)". */
    fun b(constructor: Constructor<*>): String =
        constructor.declaringClass.name + constructor.parameterTypes.joinToString(", ", "(", ")") { it.simpleName }
}
