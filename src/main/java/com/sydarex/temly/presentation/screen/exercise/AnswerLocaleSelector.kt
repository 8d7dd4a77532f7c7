/*
 * Picks a locale from a pair: the second locale only when filter is false and either start or map
 * is true, otherwise the first. For example, filter=false, start=false, map=true gives the second
 * locale.
 */
package com.sydarex.temly.presentation.screen.exercise

import java.util.Locale

object AnswerLocaleSelector {
    suspend operator fun invoke(
        localePair: Pair<Locale, Locale>,
        filter: Boolean,
        start: Boolean,
        map: Boolean
    ) = if (!filter && (start || map)) localePair.second else localePair.first
}
