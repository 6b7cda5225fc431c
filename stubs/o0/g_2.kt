/* Stand-in for androidx's InputContentInfoCompat on API 25 and later. */
package o0

import android.view.inputmethod.InputContentInfo

class g_2(private val info: InputContentInfo) {
    val description get() = info.description

    fun a() = info.contentUri

    fun e() = info.requestPermission()

    fun f() = info.linkUri

    fun g(): Any? = info
}
