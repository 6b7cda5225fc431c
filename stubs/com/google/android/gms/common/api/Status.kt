/* Stand-in for Play services' Status. */
package com.google.android.gms.common.api

data class Status(val code: Int, val message: String?)
