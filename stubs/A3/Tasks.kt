/*
 * Stand-in for Google Play services Tasks: a task that completes once and runs its listeners on
 * their executors, its completion source, the continuation and listener types, and the main-thread
 * executor.
 */
package A3

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/** Turns a finished task into a result. */
interface Continuation {
    fun then(task: i_2): Any?
}

interface OnCompleteListener {
    fun onComplete(task: i_2)
}

fun interface OnSuccessListener {
    fun onSuccess(result: Any?)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

fun interface SuccessContinuation {
    fun then(result: Any?): i_2
}

/** Task. */
open class i_2 {
    private var complete = false
    private var result: Any? = null
    private var exception: Exception? = null
    private val listeners = ArrayList<Pair<Executor, (i_2) -> Unit>>()

    /** Whether the task completed with a result. */
    fun f(): Boolean = synchronized(this) { complete && exception == null }

    /** The result of a successful task. */
    fun d(): Any? = synchronized(this) { result }

    /** The exception of a failed task. */
    fun c(): Exception? = synchronized(this) { exception }

    fun isComplete(): Boolean = synchronized(this) { complete }

    fun setResult(value: Any?) = finish(value, null)

    fun setException(e: Exception) = finish(null, e)

    private fun finish(value: Any?, e: Exception?) {
        val waiting = synchronized(this) {
            check(!complete) { "Task is already complete" }
            complete = true
            result = value
            exception = e
            ArrayList(listeners).also { listeners.clear() }
        }
        for ((executor, listener) in waiting) executor.execute { listener(this) }
    }

    private fun listen(executor: Executor, listener: (i_2) -> Unit): i_2 {
        val now = synchronized(this) { complete.also { if (!it) listeners.add(executor to listener) } }
        if (now) executor.execute { listener(this) }
        return this
    }

    /** addOnSuccessListener. */
    fun b(executor: Executor, listener: OnSuccessListener): i_2 =
        listen(executor) { if (it.f()) listener.onSuccess(it.d()) }

    /** addOnFailureListener, run on the main thread. */
    fun i(listener: OnFailureListener): i_2 =
        listen(k_2.a) { task -> task.c()?.let { listener.onFailure(it) } }

    /** addOnCompleteListener. */
    fun m(executor: Executor, listener: OnCompleteListener): i_2 = listen(executor) { listener.onComplete(it) }

    /** onSuccessTask. */
    fun m(executor: Executor, continuation: SuccessContinuation): i_2 = k(executor, continuation)

    /** onSuccessTask: the continuation's task completes the returned one. */
    fun k(executor: Executor, continuation: SuccessContinuation): i_2 {
        val next = i_2()
        listen(executor) { task ->
            val e = task.c()
            if (e != null) {
                next.setException(e)
            } else {
                try {
                    continuation.then(task.d()).m(q_2, object : OnCompleteListener {
                        override fun onComplete(task: i_2) {
                            val failure = task.c()
                            if (failure != null) next.setException(failure) else next.setResult(task.d())
                        }
                    })
                } catch (failure: Exception) {
                    next.setException(failure)
                }
            }
        }
        return next
    }

    companion object {
        @JvmStatic
        fun forResult(value: Any?): i_2 = i_2().apply { setResult(value) }

        private val q_2 = Executor { it.run() }
    }
}

/** TaskCompletionSource. */
open class j : h2.b_2 {
    @JvmField
    val a = i_2()

    /** setResult. */
    fun d(value: Any?) = a.setResult(value)

    /** trySetException: a completed task stays as it is. */
    fun c(e: Exception) {
        synchronized(a) { if (!a.isComplete()) a.setException(e) }
    }
}

/** TaskExecutors: the main-thread executor. */
object k_2 {
    @JvmField
    val a: Executor = Executor { Handler(Looper.getMainLooper()).post(it) }
}

/** The close action of a translator, run by its close guard. */
class n_2(private val kind: Int, private val translator: P4.b_2) : Runnable {
    override fun run() = translator.close()
}
