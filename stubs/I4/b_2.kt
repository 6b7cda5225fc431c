/* Stand-in for ML Kit's DownloadConditions. */
package I4

class b_2(@JvmField val wifi: Boolean)
