/* Stand-ins for AppCompat's SupportMenu and its platform Menu wrapper. */
package l

import android.content.Context
import android.view.Menu

interface n_2 : Menu

class D_2(@JvmField val context: Context, @JvmField val menu: n_2) : Menu by menu
