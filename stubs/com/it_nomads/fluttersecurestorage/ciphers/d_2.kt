/* Stand-in for Media3's extension constructor supplier: looks up a class's constructor by name. */
package com.it_nomads.fluttersecurestorage.ciphers

import java.lang.reflect.Constructor

class d_2(private val className: String, private vararg val parameterTypes: Class<*>) {
    fun f(): Constructor<*>? = Class.forName(className).getConstructor(*parameterTypes)
}
