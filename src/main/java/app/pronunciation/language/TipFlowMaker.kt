/*
 * Holds an optional tip in a property whose starting value is the constructor argument.
 */
package app.pronunciation.language

import com.sydarex.temly.domain.architecturecomponents.FlowMaker
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip

class TipFlowMaker(tip: Tip?) : FlowMaker<TipFlowMaker>() {
        var tip: Tip? by initially(tip)
    }
