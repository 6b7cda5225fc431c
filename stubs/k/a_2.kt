/* Stand-in for AppCompat's ActionMode, usable where the platform's is asked for. */
package k

import android.view.ActionMode
import android.view.Menu
import android.view.MenuInflater
import android.view.View

open class a_2(private val menu: Menu?) : ActionMode() {
    private var title: CharSequence? = null
    private var subtitle: CharSequence? = null
    private var view: View? = null

    override fun setTitle(title: CharSequence?) { this.title = title }
    /**
     * A resource id is ignored here, unlike AppCompat's StandaloneActionMode, which sets the
     * string the id names.
     */
    override fun setTitle(resId: Int) {}
    override fun setSubtitle(subtitle: CharSequence?) { this.subtitle = subtitle }
    override fun setSubtitle(resId: Int) {}
    override fun setCustomView(view: View?) { this.view = view }
    override fun invalidate() {}
    override fun finish() {}
    override fun getMenu(): Menu? = menu
    override fun getTitle(): CharSequence? = title
    override fun getSubtitle(): CharSequence? = subtitle
    override fun getCustomView(): View? = view
    override fun getMenuInflater(): MenuInflater? = null
}
