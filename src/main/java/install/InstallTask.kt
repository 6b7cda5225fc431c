/*
 * Verifies a file and then installs it. The file must exist, have the given length and match the
 * given SHA-256, checked in that order. Its bytes are then streamed into a new full-install
 * PackageInstaller session and committed. The commit's status comes back as a broadcast to this
 * package's own Committed receiver, which starts the system confirmation screen when the user must
 * act.
 */
package install

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Handler
import android.os.Looper
import apk.ApkJob
import channel.InstallerChannel
import java.io.File

/**
 * Checks the file at path against the expected size and lower-case SHA-256, then installs it
 * through a PackageInstaller session. Every answer reaches the reply on the main thread.
 */
class InstallTask(private val path: String, private val size: Long, private val channel: InstallerChannel, private val sha256: String, private val reply: n6.Result) : Runnable {
    override fun run() {
        val main = Handler(Looper.getMainLooper())
        val file = File(path)
        // The first failing check wins, so the file is hashed only when it exists and its length
        // matches. The hash is compared as an exact string, so the expected value must be
        // lower-case hex.
        val failure = when {
            !file.isFile -> "FILE_NOT_FOUND"
            file.length() != size -> "SIZE_MISMATCH"
            ApkJob.sha256File(file) != sha256 -> "HASH_MISMATCH"
            else -> null
        }
        if (failure != null) {
            // The error message carries the path itself.
            main.post { reply.error(failure, path, null) }
            return
        }
        try {
            val activity = channel.activity
            val installer = activity.packageManager.packageInstaller
            val sessionId = installer.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL))
            installer.openSession(sessionId).use { session ->
                session.openWrite("base.apk", 0, size).use { output ->
                    file.inputStream().use { it.copyTo(output) }
                    // Flushes the written bytes to storage before the stream closes and the
                    // session is committed.
                    session.fsync(output)
                }
                val intent = Intent("install.InstallTask.COMMITTED").setPackage(activity.packageName)
                // Using the session id as the request code keeps each session's PendingIntent
                // distinct. The intent is mutable so the installer can add its status extras.
                val sender = PendingIntent.getBroadcast(activity, sessionId, intent, PendingIntent.FLAG_MUTABLE).intentSender
                session.commit(sender)
            }
            // Success means only that the session was committed. The outcome of the install
            // arrives later through the broadcast, never through this reply.
            main.post { reply.success(sessionId) }
        } catch (e: Exception) {
            main.post { reply.error("INSTALL_FAILED", e.message, null) }
        }
    }

    /** Status of a committed session: the system's confirmation screen is started when the user must confirm. */
    class Committed : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing status reads as STATUS_FAILURE. Every status except pending user action is
            // ignored.
            if (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE) == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                // A receiver's context is not an activity, so the new-task flag is needed to start
                // one.
                context.startActivity(intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }
}
