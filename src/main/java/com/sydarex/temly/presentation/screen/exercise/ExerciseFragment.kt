package com.sydarex.temly.presentation.screen.exercise

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import app.cards.Card
import app.exercise.adapter.ExerciseCardAdapter
import app.exercise.adapter.ExerciseSnapshot
import app.exercise.adapter.QuitListenerHolder
import app.exercise.adapter.QuitSheetAction
import app.quiz.hint.Exercise
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.isRemovingSafely
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The exercise screen: the cards of the exercise scope as pages, the current card's grade and
 * learned button; answers, paging and quitting go through the scope's store.
 */
class ExerciseFragment : BaseFragment() {

    init {
        ExerciseSnapshot.initializeAsync()
    }

    var store: QuitListenerHolder? = null
        private set

    // The grade the grade button shows.
    var gradeValue: Int = 0
        private set

    fun setGradeValue(value: Int) {
        gradeValue = value
    }

    fun findCachedViewById(id: Int): View? = findCachedView(id)

    fun handleState(state: QuitListenerHolder.State) {
        if (state.isQuit) findNavController().popBackStack()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_exercise, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                store?.postEvent(QuitSheetAction.QuitExercise)
            }
        })
        val fragmentScope = scope!!
        fragmentScope.launch {
            val snapshot = ExerciseSnapshot.awaitScope() ?: return@launch
            store = snapshot.store
            bind(snapshot.exercise.state)
        }
    }

    private fun bind(state: Exercise.ExerciseState) {
        val fragmentScope = scope ?: return
        val pager = requireView().findViewById<ViewPager2>(R.id.exerciseViewPager)
        val adapter = ExerciseCardAdapter(fragmentScope) { store }
        pager.adapter = adapter
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                store?.postEvent(QuitSheetAction.MoveTo(position))
            }
        })
        val cards = state.observe(Exercise.ExerciseState::cards)
        val position = state.observe(Exercise.ExerciseState::currentPosition)
        val currentCard = combine(cards, position) { list, index -> list.getOrNull(index) }
            .filterNotNull()
            .distinctUntilChanged()
        fragmentScope.launch { observeExerciseList(cards, adapter, this@ExerciseFragment) }
        fragmentScope.launch { HasCardsObserver(cards.map { it.isNotEmpty() }, this@ExerciseFragment)(this) }
        fragmentScope.launch {
            GradeObserver(currentCard.flatMapLatest { it.base.card.observe(Card::grade) }, this@ExerciseFragment)(this)
        }
        fragmentScope.launch {
            observeMarkAsLearned(currentCard.flatMapLatest { it.base.card.observe(Card::isLearned) }, this@ExerciseFragment)
        }
        fragmentScope.launch { QuitStateObserver(store!!.state, this@ExerciseFragment)(this) }
        // The store moves the position too (the quit sheet's unanswered card).
        fragmentScope.launch { position.collect { if (pager.currentItem != it) pager.setCurrentItem(it, false) } }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isRemovingSafely) ExerciseSnapshot.clear()
    }
}
