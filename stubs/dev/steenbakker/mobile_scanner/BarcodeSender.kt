/* Stand-in for mobile_scanner's scan callback: publishes each scan, on the main thread, to the scanner event sink while the Dart side listens. */
package dev.steenbakker.mobile_scanner

import android.os.Handler
import android.os.Looper
import app.plugin.bridge.PluginDispatcher

class BarcodeSender(private val handler: PluginDispatcher) {
    fun publish(barcodes: List<String>) {
        Handler(Looper.getMainLooper()).post {
            (handler.primary as n6.EventSink?)?.success(mapOf("name" to "barcode", "data" to barcodes.map { mapOf("rawValue" to it) }))
        }
    }
}
