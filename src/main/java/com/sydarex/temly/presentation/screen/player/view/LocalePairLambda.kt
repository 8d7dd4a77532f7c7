package com.sydarex.temly.presentation.screen.player.view

import java.util.Locale

private class LocalePairLambda {
    /**
     * When reversed is true the two locales swap; null locales pass through unchanged.
     */
    suspend fun invokeWith(first: Locale?, second: Locale?, reversed: Boolean): Pair<Locale?, Locale?> {
        return if (reversed) Pair(second, first) else Pair(first, second)
    }
}
