/* Stand-in for Play services' ApiException. */
package Z2

import com.google.android.gms.common.api.Status

class d_2(@JvmField val status: Status) : Exception(status.toString())
