/*
 * Holds the question display screen's tip, null when there is none; the presenter sets it to null
 * on TipClosed.
 */
package com.sydarex.temly.presentation.screen.questiondisplay

import com.sydarex.temly.domain.architecturecomponents.FlowMaker
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip

class QuestionDisplayScreenState(tip: Tip?) : FlowMaker<QuestionDisplayScreenState>() {
    var tip: Tip? by initially(tip)
}
