/* Stand-in for Media3's SampleQueue, a track output. */
package a1

open class g0 : i1.TrackOutput
