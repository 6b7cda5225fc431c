package com.fastchat.v2.fastchat_v2_mobile

import android.os.Looper
import n6.DartReply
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
        val replies = HashMap<String, DartReply>()
        for (channel in listOf("melleria", "installer", "sound", "dev.fluttercommunity.plus/share", "translator")) {
            activity.messenger.invokeMethod(channel, "unknown", mapOf<String, Any>()) { replies[channel] = it }
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(5, replies.values.count { it.status == "notImplemented" })
        println(activity.getString(R.string.app_name))
    }
}
