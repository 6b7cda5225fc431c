/* Stand-ins for Media3's extractor types. */
package i1

interface B_2

/** TrackOutput. */
interface I_2

/** SeekTimestampConverter. */
interface h_2 {
    fun g(timeUs: Long): Long
}

/** DiscardingTrackOutput. */
class o_2 : I_2

/** Extractor. */
interface p_2

/** ExtractorOutput. */
interface r {
    fun y(id: Int, type: Int): I_2

    fun h(seekMap: B_2)

    fun s()
}

/** FlacStreamMetadata: sample rate e, total samples j. */
class v_2(@JvmField val e: Int, @JvmField val j: Long)
