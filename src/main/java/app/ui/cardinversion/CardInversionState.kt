/*
 * Holds one nullable Tip, delegated through FlowMaker's initially and seeded from the constructor.
 */
package app.ui.cardinversion

import com.sydarex.temly.domain.architecturecomponents.FlowMaker
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip

class CardInversionState(tip: Tip?): FlowMaker<CardInversionState>() {

    var tip: Tip? by initially(tip)
}
