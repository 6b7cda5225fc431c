/* Stand-ins for ML Kit translation's internals: the translator factory with its parts, and the on-device translator. */
package P4

import com.google.mlkit.nl.translate.internal.TranslateJni
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Supplier

/** TranslatorImpl.Factory and the parts that a translator is built from. */
class a_2 {
    @JvmField
    val a = Any()

    @JvmField
    val b = JniFactory()

    @JvmField
    val c = LoggerSource()

    @JvmField
    val d = StatsHolder()

    @JvmField
    val e = ExecutorHolder()

    /** The models downloaded on this device. */
    @JvmField
    val f = R2.e_2(9)

    @JvmField
    val g = GuardHolder()
}

class JniFactory {
    fun d(options: O4.d_2): Any? = TranslateJni(options.source, options.target)
}

class LoggerSource {
    @JvmField
    val a = "translate"

    @JvmField
    val b = "on-device"
}

/** Translator statistics: jobs run on b; counts the started and completed ones. */
class Stats(@JvmField val b: Executor) {
    @JvmField
    val started = AtomicInteger()

    @JvmField
    val completed = AtomicInteger()
}

class StatsHolder {
    @JvmField
    val a = Stats(J4.q_2.INSTANCE)
}

class ExecutorHolder {
    @JvmField
    val a = Supplier<Any?> { J4.q_2.INSTANCE }
}

class GuardHolder {
    @JvmField
    val a = Any()
}

/** TranslatorImpl: translates on its executor until closed. */
class b_2(
    @JvmField val options: O4.d_2,
    lifecycle: Any?,
    jni: TranslateJni,
    @JvmField val Y: B.D0_2,
    private val executor: Executor,
    private val models: R2.e_2
) : O4.c_2 {
    @JvmField
    var j0: J4.c_2? = null

    @JvmField
    val X = AtomicReference<Any?>(jni)

    /** The task that the translation work is chained on. */
    @JvmField
    val h0: A3.i_2 = A3.i_2.forResult(null)

    fun downloadModelIfNeeded(): A3.i_2 {
        models.download(O4.b_2(options.source))
        models.download(O4.b_2(options.target))
        return A3.i_2.forResult(null)
    }

    override fun translate(text: String): A3.i_2 {
        val task = A3.i_2()
        executor.execute {
            val jni = X.get() as TranslateJni?
            if (jni == null) task.setException(IllegalStateException("Translator has been closed")) else task.setResult(jni.translate(text))
        }
        return task
    }

    override fun close() {
        val jni = X.getAndSet(null) as TranslateJni? ?: return
        (jni.b as AtomicInteger).decrementAndGet()
    }
}
