/*
 * Stand-ins for merged AppCompat classes: the content-info builder (which also holds an input
 * content info in y), the key-event responder / statistics listener, the text view and a log-event
 * builder.
 */
package m

import android.content.ClipData
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import android.widget.EditText

class j1_2(@JvmField val y: Any?, source: Int) : m0.c_2 {
    private val builder = (y as? ClipData)?.let { ContentInfo.Builder(it, source) }

    constructor(info: o0.g_2) : this(info, 0)

    override fun c(uri: Uri?) {
        builder!!.setLinkUri(uri)
    }

    override fun setExtras(extras: Bundle?) {
        builder!!.setExtras(extras)
    }

    override fun build(): Any? = builder!!.build()
}

/** Holds the key-event channel in y, or the statistics that it records a completed job in. */
class k1_2(private val kind: Int, @JvmField val y: Any?) : A3.OnCompleteListener {
    override fun onComplete(task: A3.i_2) {
        (y as P4.Stats).completed.incrementAndGet()
    }
}

open class t_2(context: Context) : EditText(context)

class v1_2(private val kind: Int) {
    @JvmField
    var y: Any? = null

    @JvmField
    var x: Any? = null
}
