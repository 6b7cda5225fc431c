/*
 * Stand-ins for Play services cloud messaging: the Rpc client (its service is a function here), the
 * pass-through continuation, the direct executor and the IMessengerCompat proxy.
 */
package X2

import android.os.Bundle
import android.os.IBinder
import java.util.concurrent.Executor

/** Rpc: sends a request bundle to the service and completes with its answer. */
class b_2(private val service: (Bundle) -> Bundle?) {
    @JvmField
    val sent = ArrayList<Bundle>()

    fun a(request: Bundle): A3.i_2 {
        sent.add(request)
        return try {
            A3.i_2.forResult(service(request))
        } catch (e: Exception) {
            A3.i_2().apply { setException(e) }
        }
    }
}

object d_2 {
    @JvmField
    val Y = A3.SuccessContinuation { A3.i_2.forResult(it) }
}

/** IMessengerCompat proxy. */
class g_2(@JvmField val binder: IBinder)

object h_2 {
    @JvmField
    val X = Executor { it.run() }
}
