/* Stand-ins for ML Kit's event logger, a string helper, CameraX's image proxy and camera-availability registry. */
package B

import java.util.concurrent.Executor

/** ML Kit event logger: keeps each logged event with its type. */
class D0_2(@JvmField val source: Any?, @JvmField val config: Any?, @JvmField val Y: Any?, @JvmField val kind: Int) {
    @JvmField
    val events = ArrayList<Pair<Any?, Any?>>()

    fun K(event: Any?, type: Any?) {
        events.add(event to type)
    }
}

/** CameraX ImageProxy. */
interface h0_2

/** CameraX camera-availability registry: its executor and its current value. */
class l0_2(@JvmField val g: Executor, @JvmField var value: Any?)
