package background

import android.os.Handler
import android.os.Looper
import apk.ApkJob
import channel.InstallerChannel

/** Runs a job off the main thread and answers its reply on the main thread. */
class BackgroundRunnable(private val job: ApkJob, private val channel: InstallerChannel, private val reply: n6.Result, private val kind: Int) : Runnable {
    override fun run() {
        val main = Handler(Looper.getMainLooper())
        try {
            val value = job.call()
            main.post { reply.success(value) }
        } catch (e: Exception) {
            main.post { reply.error(job.errorCode, e.message, null) }
        }
    }
}
