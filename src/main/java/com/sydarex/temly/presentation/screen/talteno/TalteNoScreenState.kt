package com.sydarex.temly.presentation.screen.talteno

import com.sydarex.temly.domain.architecturecomponents.FlowMaker

/**
 * The deck chooser dialog. Only purpose is stored short-term; the search text and the chosen deck
 * start empty.
 */
class TalteNoScreenState(
    purpose: Purpose,
) : FlowMaker<TalteNoScreenState>() {

    val purpose: Purpose by initially(purpose)

    var searchText: String by initially("")

    /**
     * The deck picked in the list or just created, null until one is.
     */
    var selectedDeckId: Long? by initially(null)

    /**
     * What the chosen deck is for: importing, merging, moving or copying cards into it.
     */
    enum class Purpose {
        ToImportCards,
        ToMergeInto,
        ToMoveCard,
        ToMoveCardsInSoldaTro,
        ToMoveCardsInSearch,
        ToMoveCardsInHomeSearch,
        ToCopyCard,
        ToCopyCardsInSoldaTro,
        ToCopyCardsInSearch,
        ToCopyCardsInHomeSearch,
    }
}
