/*
 * Checks that each channel MainActivity sets up answers. An unknown method on the five method
 * channels must reply notImplemented. The events and scanner streams must each pass on one posted
 * event. Replies are stored by channel name, and all of them arrive only after the main looper has
 * been idled once.
 */
package com.fastchat.v2.fastchat_v2_mobile

import android.os.Looper
import dev.steenbakker.mobile_scanner.BarcodeSender
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun everyChannelAnswers() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val replies = HashMap<String, Any?>()
        for (channel in listOf("melleria", "installer", "sound", "dev.fluttercommunity.plus/share", "translator")) {
            activity.messenger.invokeMethod(channel, "unknown", mapOf<String, Any>()) { replies[channel] = it.status }
        }
        val scanner = "dev.steenbakker.mobile_scanner/scanner/event"
        for (channel in listOf("events", scanner)) activity.messenger.listen(channel, null) { replies[channel] = it }
        activity.events.postOnMain(mapOf("n" to 1))
        BarcodeSender(activity.scanner).publish(listOf("42"))
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly five notImplemented statuses, one for each method channel; the two stream
        // entries hold event maps instead.
        assertEquals(5, replies.values.count { it == "notImplemented" })
        assertEquals(mapOf("n" to 1), replies["events"])
        assertEquals(mapOf("name" to "barcode", "data" to listOf(mapOf("rawValue" to "42"))), replies[scanner])
    }
}
