/*
 * Stand-in for the Flutter engine's platform channels (io.flutter.plugin.common): a method call, its
 * result, the handlers, the event channel and the messenger through which the Dart side talks to
 * the platform side. Handlers are kept by channel name; every reply reaches the Dart side on the
 * main looper.
 */
package n6

import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class MethodCall(@JvmField val method: String?, @JvmField val arguments: Any?) {
    val a: String? get() = method
    val b: Any? get() = arguments

    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?

    fun a(key: String): Any? = argument<Any?>(key)
}
typealias o_2 = MethodCall

interface Result {
    fun success(result: Any?)
    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    fun notImplemented()
}
typealias q_2 = Result

interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: Result)
}
typealias p_2 = MethodCallHandler

/** Reply to a message that the platform side sent. */
fun interface c_2 {
    fun i(reply: Any?)
}

/** Event sink of an event channel. */
interface h_2 {
    fun success(event: Any?)
}
typealias g_2 = h_2

/** Stream handler of an event channel. */
interface i_2 {
    fun onListen(arguments: Any?, events: g_2)
    fun onCancel(arguments: Any?)
}

/** Event channel: sets the stream handler of a named channel. */
class j(private val messenger: f_2, private val name: String) {
    fun a(handler: i_2?) = messenger.setStreamHandler(name, handler)
}

/** What the Dart side gets back: "success" with a value, "error" with code, message and details, or "notImplemented". */
data class DartReply(val status: String, val value: Any?, val code: String? = null, val message: String? = null)

/** The engine's messenger, seen from both sides. */
open class f_2 {
    private val main = Handler(Looper.getMainLooper())
    private val methodHandlers = HashMap<String, MethodCallHandler>()
    private val streamHandlers = HashMap<String, i_2>()
    private val dartHandlers = HashMap<String, (Any?) -> Any?>()

    init { keystore.AndroidKeyStoreProvider.install() }

    fun setMethodCallHandler(channel: String, handler: MethodCallHandler?) {
        if (handler == null) methodHandlers.remove(channel) else methodHandlers[channel] = handler
    }

    fun setStreamHandler(channel: String, handler: i_2?) {
        if (handler == null) streamHandlers.remove(channel) else streamHandlers[channel] = handler
    }

    /** Dart side: invokes a method; [reply] gets its one answer on the main looper. */
    fun invokeMethod(channel: String, method: String, arguments: Any?, reply: (DartReply) -> Unit) {
        val handler = methodHandlers[channel]
        if (handler == null) {
            main.post { reply(DartReply("notImplemented", null)) }
            return
        }
        val result = object : Result {
            override fun success(result: Any?) { main.post { reply(DartReply("success", result)) } }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                main.post { reply(DartReply("error", errorDetails, errorCode, errorMessage)) }
            }
            override fun notImplemented() { main.post { reply(DartReply("notImplemented", null)) } }
        }
        // As the engine does, an exception thrown by the handler answers as an "error".
        try {
            handler.onMethodCall(MethodCall(method, arguments), result)
        } catch (e: RuntimeException) {
            result.error("error", e.message, null)
        }
    }

    private val sinks = HashMap<String, h_2>()

    /** Dart side: listens to an event channel; [onEvent] gets each event until [cancel]. */
    fun listen(channel: String, arguments: Any?, onEvent: (Any?) -> Unit) {
        val sink = object : h_2 {
            override fun success(event: Any?) {
                main.post { if (sinks[channel] === this) onEvent(event) }
            }
        }
        sinks[channel] = sink
        streamHandlers.getValue(channel).onListen(arguments, sink)
    }

    fun cancel(channel: String, arguments: Any?) {
        sinks.remove(channel)
        streamHandlers.getValue(channel).onCancel(arguments)
    }

    /** Dart side: answers the messages that the platform side sends on [channel]. */
    fun setDartMessageHandler(channel: String, handler: ((Any?) -> Any?)?) {
        if (handler == null) dartHandlers.remove(channel) else dartHandlers[channel] = handler
    }

    /** Platform side: sends a JSON message; the Dart side's answer reaches [reply] on the main looper. */
    fun send(channel: String, message: JSONObject, reply: c_2?) {
        val handler = dartHandlers[channel]
        main.post { reply?.i(handler?.invoke(message)) }
    }
}
