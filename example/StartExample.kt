/*
 * The README's start: launches MainActivity under Robolectric and, doing the Dart side's part and
 * no more, sends a few calls on each channel and prints every reply.
 */
import android.os.Looper
import com.fastchat.v2.fastchat_v2_mobile.MainActivity
import n6.DartReply
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartExample {
    private lateinit var activity: MainActivity

    /** Invokes a method as the Dart side does and waits for its one reply. */
    private fun call(channel: String, method: String, arguments: Map<String, Any?> = emptyMap()): DartReply {
        var reply: DartReply? = null
        activity.messenger.invokeMethod(channel, method, arguments) { reply = it }
        while (reply == null) {
            shadowOf(Looper.getMainLooper()).idle()
            if (reply == null) Thread.sleep(10)
        }
        fun shown(v: Any?): Any? = if (v is ByteArray) "${v.size} bytes" else v
        val value = reply!!.value.let { v -> (v as? Map<*, *>)?.mapValues { shown(it.value) } ?: shown(v) }
        println("$channel $method -> ${reply!!.status} ${reply!!.code ?: ""} ${reply!!.message ?: ""} $value")
        return reply!!
    }

    @Test
    fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val identity = call("melleria", "generateIdentity")
        if (identity.status == "success") {
            val keys = identity.value as Map<*, *>
            val message = "hello".toByteArray()
            val signature = call("melleria", "sign", mapOf("private_key" to keys["private_key"], "message" to message)).value
            call("melleria", "verify", mapOf("public_key" to keys["public_key"], "message" to message, "signature" to signature))
        }
        call("installer", "canRequestInstall")
        call("installer", "freeBytes", mapOf("dir" to System.getProperty("java.io.tmpdir")))
        call("sound", "play", mapOf("kind" to "sent"))
    }
}
