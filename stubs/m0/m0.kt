/* Stand-ins for androidx.core.view: ViewCompat, its view animator and the content-info builders. */
package m0

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import android.view.View
import java.util.WeakHashMap

object J_2 {
    @JvmField
    val a = WeakHashMap<View, ViewPropertyAnimatorCompat>()

    /** animate: one animator per view. */
    fun a(view: View?): ViewPropertyAnimatorCompat = synchronized(a) {
        if (view == null) ViewPropertyAnimatorCompat(null) else a.getOrPut(view) { ViewPropertyAnimatorCompat(view) }
    }

    /** performReceiveContent: what the view did not take, or null. */
    fun g(view: View, payload: Any?): Any? = if (payload is ContentInfo) view.performReceiveContent(payload) else payload
}

class ViewPropertyAnimatorCompat(private val view: View?) {
    fun a(alpha: Float): ViewPropertyAnimatorCompat {
        view?.animate()?.alpha(alpha)
        return this
    }

    /**
     * Unlike androidx, which passes start, end and cancel to the listener, this stub calls only
     * onAnimationEnd, through withEndAction.
     */
    fun d(listener: i.k_2?): ViewPropertyAnimatorCompat {
        view?.animate()?.withEndAction { listener?.onAnimationEnd() }
        return this
    }

    fun b() {
        view?.animate()?.cancel()
    }
}

/** ContentInfoCompat.BuilderCompat. */
interface c_2 {
    fun c(uri: Uri?)

    fun setExtras(extras: Bundle?)

    fun build(): Any?
}

/** BuilderCompatImpl, before API 31: builds itself. */
class d_2 : c_2 {
    @JvmField
    var y: ClipData? = null

    @JvmField
    var X = 0

    @JvmField
    var linkUri: Uri? = null

    @JvmField
    var extras: Bundle? = null

    override fun c(uri: Uri?) {
        linkUri = uri
    }

    override fun setExtras(extras: Bundle?) {
        this.extras = extras
    }

    /**
     * Returns the builder itself, where androidx wraps it in a new ContentInfoCompat.
     */
    override fun build(): Any? = this
}
