/* Stand-in for ML Kit's logging options builder (source and target language). */
package O0

class t_2 {
    @JvmField
    var b = ""

    @JvmField
    var c = ""
}
