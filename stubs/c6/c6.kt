/* Stand-ins for the Flutter embedding's key responder and motion event id. */
package c6

import android.view.KeyEvent

interface Responder {
    fun handleEvent(event: KeyEvent, callback: D0.o_2)
}

class L_2(@JvmField val a: Long)
