/*
 * Drives the activity's plugin channels from the Dart side through activity.messenger, idling the
 * main looper after each step so posted replies and events arrive. It covers the share channel's
 * single pending chooser result, cached translators and language models, the scanner and events
 * streams that deliver only to a listener, and key events that Dart sees before the activity does.
 * call returns null when no reply has been posted once the looper is idle. That is how the tests
 * see that a result is being held back.
 */
package app.plugin.bridge

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import com.fastchat.v2.fastchat_v2_mobile.MainActivity
import dev.steenbakker.mobile_scanner.BarcodeSender
import n6.DartReply
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PluginChannelsTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Replies and stream events are posted to the main looper, so an assertion made before this
     * runs would see nothing yet.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun call(channel: String, method: String, args: Map<String, Any?>): DartReply? {
        var reply: DartReply? = null
        activity.messenger.invokeMethod(channel, method, args) { reply = it }
        idle()
        return reply
    }

    @Test
    fun shareStartsChooserAndAnswersPendingResult() {
        val share = "dev.fluttercommunity.plus/share"
        // Without a text argument the share fails at once with the code Share failed.
        val failed = call(share, "share", mapOf("subject" to "s"))!!
        assertEquals("Share failed", failed.code)

        var first: DartReply? = null
        var second: DartReply? = null
        activity.messenger.invokeMethod(share, "share", mapOf("text" to "hello", "subject" to "greeting")) { first = it }
        idle()
        // A share with text waits for the chooser's result, so it has no reply yet.
        assertNull(first)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        val sent = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("greeting", sent.getStringExtra(Intent.EXTRA_SUBJECT))

        // A second share while one is pending answers the first with the unavailable value and
        // takes its place; the second is answered only when an activity result arrives.
        activity.messenger.invokeMethod(share, "share", mapOf("text" to "again")) { second = it }
        idle()
        assertEquals("dev.fluttercommunity.plus/share/unavailable", first!!.value)
        assertNull(second)
        // Returning a result for the second chooser completes the held reply with success.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        idle()
        assertEquals("success", second!!.status)
    }

    @Test
    fun translatorIsCachedUntilClosedAndModelsAreManaged() {
        fun translate(text: String, target: String) = call(
            "translator", "nlp#startLanguageTranslator",
            mapOf("text" to text, "id" to "t1", "source" to "en", "target" to target)
        )!!.value
        fun model(task: String) = call("translator", "nlp#manageLanguageModelModels", mapOf("model" to "de", "task" to task))!!.value
        // The de model is absent at first; check answers with a Boolean value.
        assertEquals(false, model("check"))
        // The output is the text prefixed with [source>target]; this first call with id t1 creates
        // and caches the translator.
        assertEquals("[en>de] hello", translate("hello", "de"))
        // The translator's download is seen by the channel's model manager.
        assertEquals(true, model("check"))
        // Deleting removes the downloaded model, so check is false again even though translator t1
        // still exists.
        assertEquals("success", model("delete"))
        assertEquals(false, model("check"))
        // The cached translator keeps its language pair.
        assertEquals("[en>de] bye", translate("bye", "fr"))
        // Closing t1 drops it from the cache, so the next call with that id builds a new en>fr
        // translator.
        assertEquals("success", call("translator", "nlp#closeLanguageTranslator", mapOf("id" to "t1"))!!.status)
        assertEquals("[en>fr] bye", translate("bye", "fr"))

        // An explicit download makes check true without any translator.
        assertEquals("success", model("download"))
        assertEquals(true, model("check"))
    }

    @Test
    fun scannerStreamDeliversOnlyWhileListened() {
        val channel = "dev.steenbakker.mobile_scanner/scanner/event"
        // Each publish turns its raw values into a map named barcode that holds a list of rawValue
        // maps.
        val sender = BarcodeSender(activity.scanner)
        val received = ArrayList<Any?>()
        activity.messenger.listen(channel, null) { received.add(it) }
        sender.publish(listOf("A1"))
        idle()
        assertEquals(listOf(mapOf("name" to "barcode", "data" to listOf(mapOf("rawValue" to "A1")))), received)
        // After cancel, published barcodes are dropped rather than queued, and the scanner's
        // primary is cleared.
        activity.messenger.cancel(channel, null)
        sender.publish(listOf("B2"))
        idle()
        assertEquals(1, received.size)
        assertNull(activity.scanner.primary)
    }

    @Test
    fun queuedEventsReplayInOrderOnListen() {
        // Three events are posted from a worker thread before anyone listens; they must be kept in
        // order and replayed to the first listener.
        val worker = Thread { for (i in 1..3) activity.events.postOnMain(mapOf("n" to i)) }
        worker.start()
        worker.join()
        idle()
        val received = ArrayList<Any?>()
        activity.messenger.listen("events", null) { received.add(it) }
        activity.events.postOnMain(mapOf("n" to 4))
        idle()
        assertEquals((1..4).map { mapOf("n" to it) }, received)
        activity.messenger.cancel("events", null)
        // Listening again replays nothing, because the first listener already emptied the queue,
        // so the count stays at four.
        activity.messenger.listen("events", null) { received.add(it) }
        idle()
        assertEquals(4, received.size)
    }

    @Test
    fun keyEventsReachDartAndOnlyUnhandledOnesReachActivity() {
        val sent = ArrayList<JSONObject>()
        var handled = true
        // Records each keyevent message as JSON and answers with the current value of handled,
        // which decides whether the activity also gets the key.
        activity.messenger.setDartMessageHandler("keyevent") {
            sent.add(it as JSONObject)
            JSONObject().put("handled", handled)
        }
        // Sends a down and then an up for one key, idling after each so Dart's answer is applied
        // before the next event.
        fun press(code: Int, meta: Int = 0) {
            for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
                activity.dispatchKeyEvent(KeyEvent(0, 0, action, code, 0, meta))
                idle()
            }
        }
        press(KeyEvent.KEYCODE_A)
        press(KeyEvent.KEYCODE_1, KeyEvent.META_SHIFT_ON)
        press(KeyEvent.KEYCODE_BACK)
        // Dart handled back, so the activity did not finish.
        assertFalse(activity.isFinishing)
        // A multiple-key event is not sent and goes to the activity at once.
        activity.dispatchKeyEvent(KeyEvent(0L, "ab", 0, 0))
        // From here Dart reports keys as unhandled, so this back press reaches the activity and
        // finishes it.
        handled = false
        press(KeyEvent.KEYCODE_BACK)
        assertTrue(activity.isFinishing)
        // Four presses reach Dart as down/up pairs and the multiple-key event is absent; A gives
        // a, shifted 1 gives !, and back carries no character field.
        assertEquals(List(4) { listOf("keydown", "keyup") }.flatten(), sent.map { it.getString("type") })
        assertEquals(listOf("a", "a", "!", "!"), sent.take(4).map { it.getString("character") })
        assertFalse(sent.drop(4).any { it.has("character") })
        assertEquals(listOf(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_BACK), sent.map { it.getInt("keyCode") }.distinct())
    }
}
