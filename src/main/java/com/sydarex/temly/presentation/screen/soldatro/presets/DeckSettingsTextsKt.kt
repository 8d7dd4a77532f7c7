package com.sydarex.temly.presentation.screen.soldatro.presets

import android.content.Context
import app.cards.CardSettings
import app.cards.GradeSettings
import app.cards.IntervalSchedule
import app.cards.PronunciationSchedule
import app.cards.isDefault
import com.sydarex.temly.R
import com.sydarex.temly.domain.entity.CardInversion
import com.sydarex.temly.domain.entity.TestingMethod
import soldatro.presets.GradeChangeFormatter
import soldatro.presets.IntervalFormat

// The texts the deck settings rows show for the current value of each setting.

fun Boolean.toRandomOrderText(context: Context): String =
    context.getString(if (this) R.string.on else R.string.off)

/**
 * The languages of question and answer; off when neither is set.
 */
fun CardSettings.toPronunciationText(context: Context): String {
    if (questionLanguage == null && answerLanguage == null) return context.getString(R.string.off)
    val none = context.getString(R.string.pronunciation_no_language)
    return context.getString(
        R.string.pronunciation_languages,
        questionLanguage?.displayLanguage ?: none,
        answerLanguage?.displayLanguage ?: none,
    )
}

fun CardInversion.toCardInversionText(context: Context): String = context.getString(
    when (this) {
        CardInversion.Off -> R.string.off
        CardInversion.On -> R.string.on
        CardInversion.Randomly -> R.string.card_inversion_randomly
        CardInversion.EveryOtherLap -> R.string.card_inversion_every_other_lap
    }
)

fun Boolean.toQuestionDisplayText(context: Context): String =
    context.getString(if (this) R.string.question_display_shown else R.string.question_display_hidden)

fun TestingMethod.toTestingMethodText(context: Context): String = context.getString(
    when (this) {
        TestingMethod.Off -> R.string.off
        TestingMethod.Manual -> R.string.testing_method_manual
        TestingMethod.Quiz -> R.string.testing_method_quiz
        TestingMethod.Entry -> R.string.testing_method_entry
    }
)

/**
 * A deck without an interval scheme has intervals off.
 */
fun IntervalSchedule?.toIntervalsText(context: Context): String =
    if (this == null) context.getString(R.string.off) else IntervalFormat.format(this, context)

/**
 * The grade changes on the first correct and the first wrong answer.
 */
fun GradeSettings.toGradingText(context: Context): String = context.getString(
    R.string.grading_summary,
    GradeChangeFormatter.formatCorrectAnswer(onFirstCorrectAnswer, context),
    GradeChangeFormatter.formatWrongAnswer(onFirstWrongAnswer, context),
)

/**
 * The time for an answer in seconds; 0 is no timer.
 */
fun Int.toMotivationalTimerText(context: Context): String =
    if (this == 0) context.getString(R.string.off) else context.getString(R.string.motivational_timer_seconds, this)

fun PronunciationSchedule.toPronunciationPlanText(context: Context): String =
    context.getString(if (isDefault()) R.string.pronunciation_plan_default else R.string.pronunciation_plan_custom)
