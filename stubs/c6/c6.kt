/* Stand-ins for the Flutter embedding's key responder and motion event id. */
package c6

import android.view.KeyEvent

interface H_2 {
    fun a(event: KeyEvent, callback: D0.o_2)
}

class L_2(@JvmField val a: Long)
