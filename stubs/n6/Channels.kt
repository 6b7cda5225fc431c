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
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}

interface Result {
    fun success(result: Any?)
    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    fun notImplemented()
}

interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: Result)
}

/** Reply to a message that the platform side sent. */
fun interface Reply {
    fun reply(reply: Any?)
}

/** Event sink of an event channel. */
interface EventSink {
    fun success(event: Any?)
}

/** Stream handler of an event channel. */
interface StreamHandler {
    fun onListen(arguments: Any?, events: EventSink)
    fun onCancel(arguments: Any?)
}

/** Event channel: sets the stream handler of a named channel. */
class EventChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun setStreamHandler(handler: StreamHandler?) = messenger.setStreamHandler(name, handler)
}

/** What the Dart side gets back: "success" with a value, "error" with code, message and details, or "notImplemented". */
data class DartReply(val status: String, val value: Any?, val code: String? = null, val message: String? = null)

/** The engine's messenger, seen from both sides. */
open class BinaryMessenger {
    private val main = Handler(Looper.getMainLooper())
    private val methodHandlers = HashMap<String, MethodCallHandler>()
    private val streamHandlers = HashMap<String, StreamHandler>()
    private val dartHandlers = HashMap<String, (Any?) -> Any?>()

    init { keystore.AndroidKeyStoreProvider.install() }

    fun setMethodCallHandler(channel: String, handler: MethodCallHandler?) {
        if (handler == null) methodHandlers.remove(channel) else methodHandlers[channel] = handler
    }

    fun setStreamHandler(channel: String, handler: StreamHandler?) {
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

    private val sinks = HashMap<String, EventSink>()

    /** Dart side: listens to an event channel; [onEvent] gets each event until [cancel]. */
    fun listen(channel: String, arguments: Any?, onEvent: (Any?) -> Unit) {
        val sink = object : EventSink {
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
    fun send(channel: String, message: JSONObject, reply: Reply?) {
        val handler = dartHandlers[channel]
        main.post { reply?.reply(handler?.invoke(message)) }
    }
}
