/* Stand-ins for ML Kit common internals: the close guard, the component context and the direct executor. */
package J4

import java.util.concurrent.Executor

/** Close guard: runs the close action once. */
class c_2(@JvmField val owner: Any?, @JvmField val context: Any?, private val action: Runnable, @JvmField val reference: Any?) {
    private var closed = false

    fun close() {
        if (!closed) {
            closed = true
            action.run()
        }
    }
}

/** MlKitContext: one instance of each component class. */
object h_2 {
    private val components = HashMap<Class<*>, Any>()

    fun c(): h_2 = this

    @Synchronized
    fun a(type: Class<*>): Any? = components.getOrPut(type) { type.getDeclaredConstructor().newInstance() }
}

/** Runs each command on the calling thread. */
enum class q_2 : Executor {
    INSTANCE;

    override fun execute(command: Runnable) = command.run()
}
