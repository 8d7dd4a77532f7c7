/*
 * Mutable timer screen state: the tip, the enabled flag and the typed text, each declared through
 * FlowMaker's initially delegate with the constructor value.
 */
package c.d.a.f.b.timersettings

import com.sydarex.temly.domain.architecturecomponents.FlowMaker
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip

class TimerSettingsScreenState(
    tip: Tip?,
    isTimerEnabled: Boolean,
    timeInput: String
): FlowMaker<TimerSettingsScreenState>() {
    var tip: Tip? by initially(tip)
    var isTimerEnabled: Boolean by initially(isTimerEnabled)
    var timeInput: String by initially(timeInput)
}
