/*
 * Stand-ins for ML Kit internals (event details and types, logger options, a stopwatch, the
 * statistics job) and for one merged class, e8: AppCompat's action-mode callback wrapper (x
 * callback, y context, Y menu cache), Flutter's key-event channel (x messenger) and ML Kit's
 * download-model listener.
 */
package s3

import android.content.Context
import android.view.ActionMode
import java.util.Date
import org.json.JSONObject

class C_2

enum class H5_2 { ON_DEVICE_TRANSLATOR_CREATE }

class K7_2(@JvmField val options: O0.t_2)

class e8(@JvmField val x: Any?, @JvmField val y: Any?, @JvmField val Y: Any?, private val z: Any?) : A3.OnSuccessListener {
    constructor(context: Context, callback: ActionMode.Callback) : this(callback, context, W.l_2(), null)

    constructor(messenger: n6.BinaryMessenger) : this(messenger, null, null, null)

    /** The platform action mode for an AppCompat one. */
    fun h(mode: k.a_2): ActionMode = mode

    /** Sends a key event to the Dart side; its answer reaches reply. */
    fun w(event: HashMap<String, Any?>, reply: n6.Reply) = (x as n6.BinaryMessenger).send("keyevent", JSONObject(event as Map<*, *>), reply)

    /** Download: a model that is not there yet is downloaded; both answer "success". */
    override fun onSuccess(result: Any?) {
        if (result != true) (y as R2.e_2).download(Y as O4.b_2)
        (x as n6.Result).success("success")
    }
}

/** Stopwatch. */
class g8 {
    @JvmField
    var started = 0L

    fun e() {
        started = System.nanoTime()
    }
}

class v5(@JvmField val details: C_2)

/** Statistics job: counts the start and completes its completion with the time taken. */
class w8(private val stats: P4.Stats, private val date: Date, private val period: Long, private val stopwatch: g8, private val completion: A3.j) : Runnable {
    override fun run() {
        stats.started.incrementAndGet()
        completion.d(System.nanoTime() - stopwatch.started)
    }
}

object x8 {
    /** Statistics period: one day in milliseconds. */
    @JvmField
    val k = 86_400_000L
}
