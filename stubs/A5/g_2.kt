/* Stand-in for share_plus's Share: shares text (and a subject) with an ACTION_SEND chooser from the activity. */
package A5

import android.app.Activity
import android.content.Intent

class g_2(private val activity: Activity) {
    fun u(arguments: Map<*, *>) {
        val text = arguments["text"] as String? ?: throw IllegalArgumentException("Non-empty text expected")
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        (arguments["subject"] as String?)?.let { send.putExtra(Intent.EXTRA_SUBJECT, it) }
        activity.startActivityForResult(Intent.createChooser(send, null), 22643)
    }
}
