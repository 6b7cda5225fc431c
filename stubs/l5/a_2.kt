/* Stand-in for CameraX's fetch-data runnable: completes the completer with the registry's value. */
package l5

class a_2(private val kind: Int, private val registry: B.l0_2, private val completer: Y.Completer) : Runnable {
    override fun run() {
        completer.set(registry.value)
    }
}
