/*
 * Relabels the exercise button on each emitted deck count, finding the button in the fragment's
 * view every time, so requireView needs that view to exist during collection.
 */
package com.sydarex.temly.presentation.screen.home

import com.sydarex.temly.R
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.observeExerciseButtonText(
    flow: Flow<Int?>,
    fragment: HomeFragment,
) {
    flow.collect { deckCount ->
        if (!isActive) return@collect
        fragment.requireView().findViewById<MaterialButton>(R.id.exerciseButton).text =
            if (deckCount == null) {
                fragment.getString(R.string.text_exercise_button)
            } else {
                fragment.getString(R.string.text_exercise_button_with_cards_count, deckCount)
            }
    }
}
