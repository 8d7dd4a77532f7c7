package com.sydarex.temly.presentation.screen.grading

import com.sydarex.temly.domain.architecturecomponents.FlowMaker
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip
import kotlinx.serialization.Serializable

/**
 * The grading screen's state: its tip and which grade change the choice dialog edits (null while
 * no dialog is open).
 */
class GradingScreenState(
    tip: Tip?,
    dialogPurpose: DialogPurpose?,
) : FlowMaker<GradingScreenState>() {

    var tip: Tip? by initially(tip)

    var dialogPurpose: DialogPurpose? by initially(dialogPurpose)

    @Serializable
    enum class DialogPurpose {
        ToChangeGradingOnFirstCorrectAnswer,
        ToChangeGradingOnFirstWrongAnswer,
        ToChangeGradingOnRepeatedCorrectAnswer,
        ToChangeGradingOnRepeatedWrongAnswer,
    }
}
