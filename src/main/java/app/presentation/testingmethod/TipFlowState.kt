/*
 * Flow state holding an optional tip, whose starting value is supplied through initially.
 */
package app.presentation.testingmethod

import com.sydarex.temly.domain.architecturecomponents.FlowMaker
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip

class TipFlowState(tip: Tip?) : FlowMaker<TipFlowState>() {
  var tip: Tip? by initially(tip)
}
