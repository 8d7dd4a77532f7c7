package com.sydarex.temly.presentation.screen.soldatro.decksettings

import com.sydarex.temly.R
import soldatro.presets.TipPromptFlow

/**
 * The tips of the deck settings screens, with their text. Each holds its show state, stored in TipStateDb under
 * the tip's id.
 */
enum class Tip(id: Long, val stringId: Int) {
    Pronunciation(0, R.string.tip_pronunciation),
    PronunciationPlan(1, R.string.tip_pronunciation_plan),
    CardInversion(2, R.string.tip_card_inversion),
    QuestionDisplay(3, R.string.tip_question_display),
    TestingMethod(4, R.string.tip_testing_method),
    Intervals(5, R.string.tip_intervals),
    Grading(6, R.string.tip_grading),
    MotivationalTimer(7, R.string.tip_motivational_timer);

    val state = TipPromptFlow(id)
}
