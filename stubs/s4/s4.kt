/* Stand-ins for Firebase messaging's wakeful-intent helper and a task holder. */
package s4

import android.content.Intent

object E_2 {
    @JvmField
    val active = HashSet<Intent>()

    /** completeWakefulIntent: the intent no longer holds the device awake. */
    fun b(intent: Intent?): Boolean = synchronized(active) { active.remove(intent) }
}

class G_2 {
    @JvmField
    val b = A3.j()
}
