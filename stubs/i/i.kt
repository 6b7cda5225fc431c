/* Stand-ins for AppCompat's delegate (its action-mode state) and its fade-out listener. */
package i

import android.app.Activity
import android.view.View
import app.plugin.bridge.PluginDispatcher

/** AppCompatDelegateImpl: the action-mode view p0, its animator s0, the content view v0. */
class s_2(activity: Activity) {
    @JvmField
    var q0: Any? = null

    @JvmField
    val h0 = activity.window

    @JvmField
    val r0 = Runnable { p0?.visibility = View.VISIBLE }

    @JvmField
    var p0: View? = null

    @JvmField
    var s0: m0.ViewPropertyAnimatorCompat? = null

    @JvmField
    var o0: Any? = null

    @JvmField
    val v0: View = activity.window.decorView

    @JvmField
    var actionModeEnded = false

    fun y() {
        actionModeEnded = true
    }
}

/** Fade-out end: hides the action-mode view and forgets the animator. */
class k_2(private val kind: Int, private val dispatcher: PluginDispatcher) {
    fun onAnimationEnd() {
        val delegate = dispatcher.secondary as s_2
        delegate.p0?.visibility = View.GONE
        delegate.s0 = null
    }
}
