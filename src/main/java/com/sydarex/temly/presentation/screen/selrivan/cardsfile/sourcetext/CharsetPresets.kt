package com.sydarex.temly.presentation.screen.selrivan.cardsfile.sourcetext

import java.nio.charset.Charset

/**
 * The charsets listed first in the charset list, before all the others.
 */
object CharsetPresets {
    private val preferred by lazy {
        listOf("UTF-8", "UTF-16", "windows-1252", "ISO-8859-1", "windows-1251", "KOI8-R")
            .filter(Charset::isSupported)
            .map(Charset::forName)
    }

    fun preferred(): List<Charset> = preferred
}
