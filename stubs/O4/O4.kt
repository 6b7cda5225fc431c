/* Stand-ins for ML Kit translation's public API: the remote model, the translator, its options. */
package O4

/** TranslateRemoteModel. */
class b_2(@JvmField val language: String)

/** Translator. */
interface c_2 {
    fun translate(text: String): A3.i_2

    fun close()
}

/** TranslatorOptions. */
class d_2(@JvmField val source: String, @JvmField val target: String)

interface f_2
