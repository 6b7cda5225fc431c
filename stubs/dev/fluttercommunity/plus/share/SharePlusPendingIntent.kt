/* Stand-in for share_plus's chooser receiver: the target the user chose, "" while none. */
package dev.fluttercommunity.plus.share

object SharePlusPendingIntent {
    @JvmField
    var a = ""
}
