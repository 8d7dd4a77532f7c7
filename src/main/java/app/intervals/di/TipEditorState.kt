/*
 * Screen state that holds one nullable tip, stored through FlowMaker's initially delegate.
 */
package app.intervals.di

import com.sydarex.temly.domain.architecturecomponents.FlowMaker
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip

class TipEditorState(
    initialTip: Tip?,
) : FlowMaker<TipEditorState>() {

    var tip: Tip? by initially(initialTip)
}
