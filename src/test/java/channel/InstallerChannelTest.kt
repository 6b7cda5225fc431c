/*
 * Tests the installer channel: file hashing, APK inspection, a checked install through a
 * PackageInstaller session, free space, the unknown-sources settings screen and information about
 * the app itself. call idles the main looper up to 500 times with 10 ms pauses, so a reply that is
 * not posted at once is still caught within about five seconds. run executes a host tool in the
 * temporary folder and fails on a nonzero exit, so these tests need sha256sum and aapt on the
 * host.
 */
package channel

import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Looper
import com.fastchat.v2.fastchat_v2_mobile.MainActivity
import java.io.File
import n6.DartReply
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class InstallerChannelTest {
    @get:Rule val tmp = TemporaryFolder()
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun call(method: String, args: Map<String, Any?> = mapOf()): DartReply {
        var reply: DartReply? = null
        activity.messenger.invokeMethod("installer", method, args) { reply = it }
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            reply?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no reply to $method")
    }

    private fun run(vararg cmd: String, dir: File = tmp.root): String {
        val p = ProcessBuilder(*cmd).directory(dir).redirectErrorStream(true).start()
        val out = p.inputStream.bufferedReader().readText()
        // The tool's output is the assertion message, so a failing command shows why it failed.
        assertEquals(out, 0, p.waitFor())
        return out
    }

    @Test
    fun sha256FileMatchesSha256sum() {
        // 100 000 bytes of a repeating pattern; sha256sum prints the hex digest first, which is
        // cut off at the first space.
        val file = tmp.newFile("data.bin").apply { writeBytes(ByteArray(100_000) { (it * 31).toByte() }) }
        val expected = run("sha256sum", file.path).substringBefore(' ')
        assertEquals(DartReply("success", expected), call("sha256File", mapOf("path" to file.path)))
        // An empty path fails with HASH_FAILED instead of giving a digest.
        assertEquals("HASH_FAILED", call("sha256File", mapOf("path" to "")).code)
    }

    @Test
    fun inspectApkReadsAaptArchive() {
        // A minimal manifest with only package and version attributes; aapt packs it against the
        // framework resources into an unsigned APK, so certSha256 is expected to be null.
        tmp.newFile("AndroidManifest.xml").writeText(
            """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.example.tiny"
              android:versionCode="7" android:versionName="1.2"/>""")
        run("aapt", "package", "-f", "-M", "AndroidManifest.xml",
            "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", "tiny.apk")
        val info = call("inspectApk", mapOf("path" to File(tmp.root, "tiny.apk").path)).value as Map<*, *>
        // versionCode comes back as a Long, so 7L rather than 7.
        assertEquals(mapOf("packageName" to "com.example.tiny", "versionName" to "1.2", "versionCode" to 7L, "certSha256" to null), info)
        // An empty file is not a readable archive.
        assertEquals("INSPECT_FAILED", call("inspectApk", mapOf("path" to tmp.newFile("bad.apk").path)).code)
    }

    @Test
    fun installChecksFileThenCommitsSession() {
        val file = tmp.newFile("app.apk").apply { writeBytes(ByteArray(1000) { it.toByte() }) }
        val sha = run("sha256sum", file.path).substringBefore(' ')
        // The hash is passed in upper case, so the comparison must ignore case; each failing case
        // below changes one field: an empty path, a size one short, a first hex digit set to 0.
        val args = mapOf("path" to file.path, "size" to 1000, "sha256" to sha.uppercase())
        assertEquals("FILE_NOT_FOUND", call("install", args + ("path" to "")).code)
        assertEquals("SIZE_MISMATCH", call("install", args + ("size" to 999)).code)
        assertEquals("HASH_MISMATCH", call("install", args + ("sha256" to "0" + sha.drop(1))).code)
        val ok = call("install", args)
        assertEquals("success", ok.status)
        val installer = activity.packageManager.packageInstaller
        // A good install answers with the id of the single session it opened.
        assertEquals(listOf(ok.value), installer.allSessions.map { it.sessionId })
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Exactly one broadcast with the COMMITTED action was sent by the commit.
        val committed = app.broadcastIntents.single { it.action == "install.InstallTask.COMMITTED" }
        // The system answers on that intent; only a pending user action starts its confirmation screen.
        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        for (status in listOf(PackageInstaller.STATUS_PENDING_USER_ACTION, PackageInstaller.STATUS_SUCCESS)) {
            activity.sendBroadcast(Intent(committed).putExtra(PackageInstaller.EXTRA_STATUS, status).putExtra(Intent.EXTRA_INTENT, confirm))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Only the pending-user-action status started the confirm intent; success started nothing
        // more.
        assertEquals(confirm.action, app.nextStartedActivity.action)
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun freeBytesOfFolderOrNull() {
        // Robolectric's StatFs reads registered figures and never fails on a missing folder,
        // so a dir that is not a string stands in for the failure.
        ShadowStatFs.registerStats(tmp.root, 100, 50, 20)
        // Robolectric's StatFs uses 4096-byte blocks, so the 20 available blocks give 81 920
        // bytes.
        assertEquals(20L * 4096, call("freeBytes", mapOf("dir" to tmp.root.path)).value)
        // The failure gives success with a null value rather than an error code.
        assertEquals(DartReply("success", null), call("freeBytes", mapOf("dir" to 5)))
    }

    @Test
    fun openInstallSettingsAnswersOnReturn() {
        var reply: DartReply? = null
        activity.messenger.invokeMethod("installer", "openInstallSettings", null) { reply = it }
        shadowOf(Looper.getMainLooper()).idle()
        // No reply until the settings screen returns.
        assertNull(reply)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", started.intent.action)
        assertEquals(23057, started.requestCode)
        // Any result code, here 0, completes the pending reply with success once the matching
        // request returns.
        shadowOf(activity).receiveResult(started.intent, 0, Intent())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("success", reply?.status)
    }

    @Test
    fun selfInfoAndCanRequestInstall() {
        // certSha256 is null here, and canRequestInstall answers false.
        assertEquals(mapOf("packageName" to activity.packageName, "certSha256" to null), call("selfInfo").value)
        assertEquals(DartReply("success", false), call("canRequestInstall"))
    }
}
