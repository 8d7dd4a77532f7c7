/*
 * Orders two Locales into a Pair and swaps them when reversed is true, so (en, de, true) gives
 * (de, en).
 */
package com.sydarex.temly.presentation.screen.player.view

import java.util.Locale

internal class LocalePairLambda : suspend (Locale?, Locale?, Boolean) -> Pair<Locale?, Locale?> {
    override suspend fun invoke(first: Locale?, second: Locale?, reversed: Boolean): Pair<Locale?, Locale?> {
        return if (reversed) Pair(second, first) else Pair(first, second)
    }
}
