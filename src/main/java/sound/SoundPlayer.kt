/*
 * Builds two one-stream SoundPools and starts loading one raw sound into each while the object is
 * constructed. Each enabled flag starts false and turns true only when its own load completes
 * successfully.
 */
package sound

import android.app.Activity
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import com.fastchat.v2.fastchat_v2_mobile.R

/** The "sent" and "received" sounds, one pool each on the stream whose volume gates it. */
class SoundPlayer(@JvmField val activity: Activity) {
    @JvmField
    val sentPool = pool(AudioManager.STREAM_SYSTEM)

    @JvmField
    val receivedPool = pool(AudioManager.STREAM_NOTIFICATION)

    @JvmField
    var sentEnabled = false

    @JvmField
    var receivedEnabled = false

    /**
     * Initializers run in declaration order, so the pools and flags exist before the loads begin.
     * Each pool has its own listener, so the two flags never clash.
     */
    @JvmField
    val sentSoundId = load(sentPool, R.raw.sent) { sentEnabled = true }

    @JvmField
    val receivedSoundId = load(receivedPool, R.raw.received) { receivedEnabled = true }

    private fun pool(stream: Int) = SoundPool.Builder().setMaxStreams(1)
        .setAudioAttributes(AudioAttributes.Builder().setLegacyStreamType(stream).build()).build()

    private fun load(pool: SoundPool, resource: Int, loaded: () -> Unit): Int {
        // Status 0 means the load succeeded; a failed load leaves the flag false.
        pool.setOnLoadCompleteListener { _, _, status -> if (status == 0) loaded() }
        return pool.load(activity, resource, 1)
    }
}
