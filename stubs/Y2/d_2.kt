/* Stand-in for Play services' GoogleApiAvailabilityLight instance. */
package Y2

object d_2 {
    val d: d_2 get() = this
}
