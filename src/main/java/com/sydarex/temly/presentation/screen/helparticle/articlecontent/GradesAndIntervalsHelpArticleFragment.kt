/*
 * Builds a help-article screen where the user grades one example card. The exercise, adapter and
 * popup are each created lazily on first use. onViewAttached binds a horizontal card list to the
 * exercise and wires the grade button to a popup that lists the default interval schedule with the
 * card's current grade marked. Picking an item hands that grade to the exercise for its only card
 * and closes the popup. Observers on the card's grade and manual-edit flag then restyle the
 * button.
 */
package com.sydarex.temly.presentation.screen.helparticle.articlecontent

import android.graphics.Paint
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sydarex.temly.R
import app.cards.schedule.CardUtils
import app.cards.IntervalSchedule
import app.core.base.PopupWindows
import com.sydarex.temly.presentation.common.gradeColor
import com.sydarex.temly.presentation.common.showTooltip
import com.sydarex.temly.presentation.common.tintBackground
import app.exercise.adapter.IntervalItem
import app.exercise.adapter.GradeIntervalAdapter as IntervalsAdapter
import com.sydarex.temly.presentation.screen.helparticle.HelpArticle
import com.sydarex.temly.presentation.screen.helparticle.articlecontent.ExampleExerciseToDemonstrateCardsRetesting.ExerciseCardItem
import com.sydarex.temly.presentation.screen.helparticle.articlecontent.ExampleExerciseToDemonstrateCardsRetesting.ExerciseCardList
import com.sydarex.temly.presentation.screen.helparticle.articlecontent.ExampleExerciseToDemonstrateCardsRetesting.ExerciseGradeState
import kotlinx.android.synthetic.main.article_grade_and_intervals.*

class GradesAndIntervalsHelpArticleFragment: BaseHelpArticleFragmentForComplexUi()
{
    override val layoutResId: Int
        get() = R.layout.article_grade_and_intervals
    override val article: HelpArticle
        get() = HelpArticle.GradesAndIntervals
    private val intervalsAdapter by lazy(::createIntervalsAdapter)
    // Held as a separate Lazy so that onDestroyView can call isInitialized without building the
    // popup just to close it.
    private val intervalsPopupLazy = lazy(::createIntervalsPopup)
    private val intervalsPopup by intervalsPopupLazy
    private val exercise by lazy(::createExercise)

    private fun createExercise(): ExampleExerciseToDemonstrateCardsRetesting
    {
        val gradeStateId = CardUtils.nowMillis()
        val question = getString(R.string.question_in_grade_and_intervals_article)
        val answer = getString(R.string.answer_in_grade_and_intervals_article)
        // The example card starts at grade 3, so the button first shows "3" and the picker first
        // marks the grade-3 row.
        val grade = 3

        val gradeState = ExerciseGradeState(
            id = gradeStateId,
            question = question,
            answer = answer,
            grade = grade)

        val cardId = CardUtils.nowMillis()
        val cardItem = ExerciseCardItem(
            gradeState = gradeState,
            id = cardId)

        val cards = listOf(cardItem)
        val cardList = ExerciseCardList(cards)

        return ExampleExerciseToDemonstrateCardsRetesting(cardList)
    }

    private fun createIntervalsAdapter(): IntervalsAdapter
    {
        // The adapter and the popup refer to each other. Building the popup reads
        // intervalsAdapter, and this callback reads intervalsPopup only on a click, by which point
        // the popup already exists.
        return IntervalsAdapter()
            { gradeSelected ->
                val card = exercise.cardList.exerciseCards.first()
                exercise.onGradeSelected(gradeSelected, card)
                intervalsPopup.dismiss()
            }
    }

    private fun createIntervalsPopup(): PopupWindow
    {
        // It is inflated with no parent, so the content stays outside the fragment's view tree and
        // is shown only through the popup.
        val content = View.inflate(context, R.layout.popup_intervals, null)
        val recycler = content.findViewById<RecyclerView>(R.id.intervalsRecycler)
        recycler.adapter = intervalsAdapter
        return PopupWindows.createDarkPopup(content)
    }

    private fun showGradePicker()
    {
        val grade = exercise.cardList.exerciseCards.first()
            .gradeState.grade
        val intervals = IntervalSchedule.default
            .intervals

        // Makes one row per interval in the default schedule, and only the row whose grade equals
        // the card's grade is selected. For example, with grade 3, only the grade-3 row is marked.
        val items = intervals.map { interval -> IntervalItem(
            grade = interval.grade,
            interval = interval.value,
            selected = grade == interval.grade) }

        // The rows are rebuilt before each showing, so the marked row always follows the card's
        // latest grade.
        intervalsAdapter.items = items
        PopupWindows.showPopup(intervalsPopup, gradeButton, Gravity.BOTTOM)
    }

    override fun onDestroyView()
    {
        // Dismisses an open popup so that it does not stay on screen after the fragment's view is
        // gone.
        if (intervalsPopupLazy.isInitialized()) intervalsPopup.dismiss()
        super.onDestroyView()
    }

    override fun onViewAttached()
    {
        // The !! throws if scope is still null when the view attaches.
        val cardsAdapter = ExampleExerciseCardAdapter(scope!!, exercise)

        with(recycler)
        {
            layoutManager = LinearLayoutManager(
                requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = cardsAdapter
        }

        gradeButton.setOnClickListener { showGradePicker() }
        gradeButton.showTooltip()

        exercise.cardList
            .flowOf(ExerciseCardList::exerciseCards)
            .observe()
            { cards -> cardsAdapter.submitList(cards) }

        // Index 0 is the same card that first() returns elsewhere, since the exercise holds a
        // one-element list.
        exercise.cardList.exerciseCards[0]
            .gradeState
            .flowOf(ExerciseGradeState::grade)
            .observe()
            { grade ->
                gradeButton.text = grade.toString()
                // The button's tint follows the grade, so the text and the color change together
                // on each new grade.
                val color = gradeColor(grade)
                gradeButton.tintBackground(color)
            }

        exercise.cardList.exerciseCards[0]
            .gradeState
            .flowOf(ExerciseGradeState::isGradeEditedManually)
            .observe()
        { edited ->
            when (edited)
            {
                true ->
                {
                    // OR sets only the underline bit and keeps the other paint flags. The false
                    // branch clears that bit with AND of its inverse.
                    gradeButton.paintFlags = gradeButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                    gradeButton.setTypeface(null, Typeface.BOLD)
                }
                false ->
                {
                    gradeButton.paintFlags = gradeButton.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
                    gradeButton.setTypeface(null, Typeface.NORMAL)
                }
            }
        }
    }
}
