/* Stand-ins for CameraX's ImageReaderProxy and its image-available listener. */
package H

interface f0 {
    fun a(reader: g0)
}

interface g0 {
    fun acquireLatestImage(): B.h0_2?
}
