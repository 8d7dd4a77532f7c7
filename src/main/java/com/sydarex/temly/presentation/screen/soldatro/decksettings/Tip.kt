package com.sydarex.temly.presentation.screen.soldatro.decksettings

import soldatro.presets.TipPromptFlow

/**
 * The tips of the deck settings screens. Each holds its show state, stored in TipStateDb under
 * the tip's id.
 */
enum class Tip(id: Long) {
    Pronunciation(0),
    PronunciationPlan(1),
    CardInversion(2),
    QuestionDisplay(3),
    TestingMethod(4),
    Intervals(5),
    Grading(6),
    MotivationalTimer(7);

    val state = TipPromptFlow(id)
}
