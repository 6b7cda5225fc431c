/* Stand-in for Flutter's MethodChannel.Result under its second name. */
package m6

typealias o_2 = n6.Result
