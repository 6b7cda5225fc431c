/* Stand-ins for CameraX's request-complete listener and zero-shutter-lag control with its image ring buffer. */
package u

class j {
    @JvmField
    var c: Y.Completer? = null
}

class x0_2 {
    @JvmField
    val c = ImageRingBuffer()
}

class ImageRingBuffer {
    @JvmField
    val images = ArrayList<B.h0_2?>()

    fun v(image: B.h0_2?) {
        images.add(image)
    }
}
