package channel

import android.app.Activity
import android.os.Build

/** State of the installer channel: its activity and the result waiting for the install-settings screen. */
class InstallerChannel(@JvmField val activity: Activity) {
    @JvmField
    var pendingResult: n6.Result? = null

    /** Whether this app may ask to install packages; always true before API 26. */
    fun canRequestInstall(): Boolean =
        Build.VERSION.SDK_INT < 26 || activity.packageManager.canRequestPackageInstalls()
}
