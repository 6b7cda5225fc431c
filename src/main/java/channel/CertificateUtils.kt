package channel

import android.content.pm.PackageInfo
import android.os.Build
import java.security.MessageDigest

object CertificateUtils {
    /** Lower-case hex SHA-256 of the first signing certificate, or null where there is none. */
    @JvmStatic
    fun certSha256(info: PackageInfo): String? {
        val signatures = if (Build.VERSION.SDK_INT >= 28) info.signingInfo?.apkContentsSigners else info.signatures
        val first = signatures?.firstOrNull() ?: return null
        return hex(MessageDigest.getInstance("SHA-256").digest(first.toByteArray()))
    }

    /** Lower-case hex of the bytes. */
    @JvmStatic
    fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
