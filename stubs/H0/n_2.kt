/* Stand-in for Flutter's key-event character combiner: applies a pending dead key to the next character. */
package H0

import android.view.KeyCharacterMap

class n_2(private val kind: Int) {
    private var combining = 0

    fun a(codePoint: Int): Any? {
        if (codePoint == 0) return null
        if (codePoint and KeyCharacterMap.COMBINING_ACCENT != 0) {
            combining = codePoint and KeyCharacterMap.COMBINING_ACCENT_MASK
            return null
        }
        var character = codePoint
        if (combining != 0) {
            val combined = KeyCharacterMap.getDeadChar(combining, codePoint)
            if (combined > 0) character = combined
            combining = 0
        }
        return character.toChar()
    }
}
