/*
 * Stand-in for ML Kit's on-device translation engine. It translates nothing: its output is computed
 * from the text and the language pair, "[en>de] text". b counts the translators that use it.
 */
package com.google.mlkit.nl.translate.internal

import java.util.concurrent.atomic.AtomicInteger

class TranslateJni(private val source: String, private val target: String) {
    @JvmField
    val b: Any? = AtomicInteger()

    fun translate(text: String): String = "[$source>$target] $text"
}
