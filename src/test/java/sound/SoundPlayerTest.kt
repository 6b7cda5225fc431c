/*
 * Checks that the sound channel plays the sent or received clip from its own pool, plays neither
 * for any other kind, stays silent while the ringer is silent, and answers notImplemented for a
 * method other than play.
 */
package sound

import android.media.AudioManager
import android.os.Looper
import com.fastchat.v2.fastchat_v2_mobile.MainActivity
import com.fastchat.v2.fastchat_v2_mobile.R
import n6.DartReply
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SoundPlayerTest {
    @Test
    fun playsTheKindAskedUnlessSilent() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val player = activity.sound
        val sent = shadowOf(player.sentPool)
        val received = shadowOf(player.receivedPool)
        // Marks each clip as loaded in its pool; the next assertion shows this is what enables the
        // sent and received flags.
        sent.notifyResourceLoaded(R.raw.sent, true)
        received.notifyResourceLoaded(R.raw.received, true)
        assertTrue(player.sentEnabled && player.receivedEnabled)
        val audio = activity.getSystemService("audio") as AudioManager
        // Gives the system and notification streams a volume of 1 before anything is played.
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 1, 0)
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 1, 0)
        val replies = ArrayList<DartReply>()
        fun call(method: String, kind: String) {
            activity.messenger.invokeMethod("sound", method, mapOf("kind" to kind)) { replies += it }
            shadowOf(Looper.getMainLooper()).idle()
        }
        call("play", "sent")
        assertTrue(sent.wasResourcePlayed(R.raw.sent))
        assertFalse(received.wasResourcePlayed(R.raw.received))
        call("play", "received")
        assertTrue(received.wasResourcePlayed(R.raw.received))
        sent.clearPlayed()
        received.clearPlayed()
        // An unknown kind still replies success, but played is cleared just above and the check
        // below finds no clip played.
        call("play", "other")
        audio.ringerMode = AudioManager.RINGER_MODE_SILENT
        call("play", "sent")
        call("play", "received")
        assertFalse(sent.wasResourcePlayed(R.raw.sent) || received.wasResourcePlayed(R.raw.received))
        call("stop", "sent")
        // Five play calls succeed, counting the unknown kind and the two silenced ones, and stop
        // gets notImplemented.
        assertEquals(List(5) { DartReply("success", null) } + DartReply("notImplemented", null), replies)
    }
}
