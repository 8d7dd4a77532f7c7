/*
 * Orders deck lists by the natural ordering of their names, via compareValues.
 */
package com.sydarex.temly.presentation.screen.home

import com.sydarex.temly.domain.entity.DeckList

internal class DeckNameComparator : Comparator<DeckList> {
    override fun compare(o1: DeckList, o2: DeckList): Int = compareValues(o1.name, o2.name)
}
