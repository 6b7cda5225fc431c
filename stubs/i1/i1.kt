/* Stand-ins for Media3's extractor types. */
package i1

interface SeekMap

interface TrackOutput

interface SeekTimestampConverter {
    fun timeUsToTargetTime(timeUs: Long): Long
}

/** DiscardingTrackOutput. */
class o_2 : TrackOutput

/** Extractor. */
interface p_2

interface ExtractorOutput {
    fun track(id: Int, type: Int): TrackOutput

    fun seekMap(seekMap: SeekMap)

    fun endTracks()
}

/** FlacStreamMetadata: sample rate e, total samples j. */
class v_2(@JvmField val e: Int, @JvmField val j: Long)
