package apk

import android.content.pm.PackageManager
import android.os.Build
import channel.CertificateUtils
import channel.InstallerChannel
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.Callable

/** Work on the file at the call's "path": kind 0 inspects an APK archive, kind 1 hashes the file. */
class ApkJob(private val channel: InstallerChannel, private val call: n6.MethodCall, @JvmField val kind: Int) : Callable<Any?> {
    val errorCode: String get() = if (kind == 0) "INSPECT_FAILED" else "HASH_FAILED"

    override fun call(): Any? {
        val path = call.argument<String>("path") ?: ""
        if (kind == 1) return sha256File(File(path))
        val flags = if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES
        val packageManager = channel.activity.packageManager
        // An archive whose signature the platform cannot verify (an unsigned one, say) does not
        // parse when certificates are asked for; it is still inspected, with no certificate.
        val info = packageManager.getPackageArchiveInfo(path, flags) ?: packageManager.getPackageArchiveInfo(path, 0)
            ?: throw IOException("Not a readable APK: $path")
        return mapOf(
            "packageName" to info.packageName,
            "versionName" to info.versionName,
            "versionCode" to if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong(),
            "certSha256" to CertificateUtils.certSha256(info)
        )
    }

    companion object {
        /** Lower-case hex SHA-256 of a file's bytes. */
        @JvmStatic
        fun sha256File(file: File): String {
            val digest = MessageDigest.getInstance("SHA-256")
            file.inputStream().use { input ->
                val buffer = ByteArray(65536)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    digest.update(buffer, 0, read)
                }
            }
            return CertificateUtils.hex(digest.digest())
        }
    }
}
