/* Stand-ins for CameraX's ImageReaderProxy and its image-available listener. */
package H

interface OnImageAvailableListener {
    fun onImageAvailable(reader: ImageReaderProxy)
}

interface ImageReaderProxy {
    fun acquireLatestImage(): B.h0_2?
}
