/* Stand-ins for merged lambdas: the queued-event post and a success listener (translation, key-event response). */
package P

import app.plugin.bridge.PluginDispatcher

/** Sends the map to the listening sink, or queues it while none listens. */
class b_2(private val kind: Int, private val dispatcher: PluginDispatcher, private val map: Map<*, *>) : Runnable {
    override fun run() {
        val sink = dispatcher.secondary as n6.EventSink?
        if (sink != null) sink.success(map) else (dispatcher.primary as ArrayList<Map<*, *>>).add(map)
    }
}

/** Holds its target in y; as a success listener it hands the result to the translate handler. */
class n_2(private val kind: Int, @JvmField val y: Any?) : A3.OnSuccessListener {
    override fun onSuccess(result: Any?) {
        (y as a5.b_2).a(result)
    }
}
