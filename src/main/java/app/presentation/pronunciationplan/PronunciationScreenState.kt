/*
 * Holds the plan screen's tip, starting from the given one; TipClosed sets it to null.
 */
package app.presentation.pronunciationplan

import com.sydarex.temly.domain.architecturecomponents.FlowMaker
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip

class PronunciationScreenState(tip: Tip?) : FlowMaker<PronunciationScreenState>() {
    var tip: Tip? by initially(tip)
}
