/*
 * Registers handlers on one messenger when the activity is created: the "melleria", "installer",
 * "sound", share and "translator" method channels, plus the "events" stream. The installer, sound
 * player and dispatchers are kept in fields so that later key events and activity results can
 * reach them. Being lateinit, none of them may be read before onCreate has run.
 */
package com.fastchat.v2.fastchat_v2_mobile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import app.melleria.MelleriaPlugin
import app.plugin.bridge.PluginDispatcher
import channel.InstallerChannel
import io.sentry.flutter.SwitchingCallback
import sound.SoundPlayer

/** The app's start: sets its channels going on the Flutter messenger, as a Flutter activity configures its engine. */
class MainActivity : Activity() {
    /**
     * Created with the activity rather than in onCreate, so it already exists when the handlers
     * are registered, and callers can invoke channel methods through it.
     */
    @JvmField
    val messenger = n6.BinaryMessenger()

    lateinit var installer: InstallerChannel
    lateinit var shareManager: X5.b_2
    lateinit var events: PluginDispatcher
    lateinit var scanner: PluginDispatcher
    lateinit var sound: SoundPlayer
    lateinit var keys: PluginDispatcher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        installer = InstallerChannel(this)
        shareManager = X5.b_2()
        events = PluginDispatcher(19)
        messenger.setMethodCallHandler("melleria", MelleriaPlugin.INSTANCE)
        messenger.setMethodCallHandler("installer", SwitchingCallback(17, installer))
        sound = SoundPlayer(this)
        messenger.setMethodCallHandler("sound", SwitchingCallback(0, sound))
        messenger.setMethodCallHandler("dev.fluttercommunity.plus/share", PluginDispatcher(A5.g_2(this), shareManager))
        messenger.setMethodCallHandler("translator", PluginDispatcher(12))
        messenger.setStreamHandler("events", events)
        scanner = PluginDispatcher(messenger)
        keys = PluginDispatcher(m.k1_2(17, s3.e8(messenger)))
    }

    /** Each key event goes to the Dart side first; the activity handles it only when Dart does not. */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // True is returned at once, so the event counts as consumed here. The activity's own
        // handling runs only inside the callback, and only when it is told the event was not
        // handled.
        keys.handleEvent(event, D0.o_2 { handled -> if (!handled) super.dispatchKeyEvent(event) })
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The answer is computed afresh whatever resultCode says. The pending result is then
        // cleared, so it is answered at most once; when none is pending, nothing is sent.
        if (requestCode == 23057) {
            installer.pendingResult?.success(installer.canRequestInstall())
            installer.pendingResult = null
        } else if (!shareManager.onActivityResult(requestCode)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
