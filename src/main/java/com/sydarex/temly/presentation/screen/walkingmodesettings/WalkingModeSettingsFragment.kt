/*
 * Binds six spinners, one per volume key gesture, to ZennoNoScope. Each spinner lists every
 * KeyGestureAction and follows the view model's flow for its gesture. It posts a GestureBinding
 * only when the user picks an action other than the shown one. The help button posts a Reset
 * event. Binding waits for the scope in a coroutine, and the scope is cleared at destroy when
 * isRemovingSafely holds.
 */
package com.sydarex.temly.presentation.screen.walkingmodesettings

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import app.zennono.settings.ZennoNoEvent
import app.zennono.settings.ZennoNoScope
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.isRemovingSafely
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Walking mode settings: the action bound to each volume key gesture.
 */
class WalkingModeSettingsFragment : BaseFragment() {
    init {
        // A screen restored without its scope (a new process) makes one, so onViewCreated can await it.
        ZennoNoScope.initializeAsync()
    }

    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        container: android.view.ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_walking_mode_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        scope!!.launch {
            val diScope = ZennoNoScope.awaitScope() ?: return@launch
            val viewModel = diScope.viewModel
            // The help button is wired to ZennoNoEvent.Reset.
            requireView().findViewById<View>(R.id.helpButton).setOnClickListener { diScope.eventHandler.postEvent(ZennoNoEvent.Reset) }
            // Each call pairs a spinner id, its gesture and the flow of that gesture's action; a
            // mismatched triple would show one gesture's action and save it under another.
            bindGesture(R.id.volumeUpSinglePressSpinner, KeyGesture.VOLUME_UP_SINGLE_PRESS, viewModel.volumeUpSinglePress, diScope)
            bindGesture(R.id.volumeUpDoublePressSpinner, KeyGesture.VOLUME_UP_DOUBLE_PRESS, viewModel.volumeUpDoublePress, diScope)
            bindGesture(R.id.volumeUpLongPressSpinner, KeyGesture.VOLUME_UP_LONG_PRESS, viewModel.volumeUpLongPress, diScope)
            bindGesture(R.id.volumeDownSinglePressSpinner, KeyGesture.VOLUME_DOWN_SINGLE_PRESS, viewModel.volumeDownSinglePress, diScope)
            bindGesture(R.id.volumeDownDoublePressSpinner, KeyGesture.VOLUME_DOWN_DOUBLE_PRESS, viewModel.volumeDownDoublePress, diScope)
            bindGesture(R.id.volumeDownLongPressSpinner, KeyGesture.VOLUME_DOWN_LONG_PRESS, viewModel.volumeDownLongPress, diScope)
        }
    }

    private fun bindGesture(spinnerId: Int, keyGesture: KeyGesture, action: Flow<KeyGestureAction>, diScope: ZennoNoScope) {
        val spinner = requireView().findViewById<Spinner>(spinnerId)
        val actions = KeyGestureAction.values()
        // Labels are built from values() in declaration order, so spinner position equals the
        // action's ordinal, which both setSelection and actions[position] rely on.
        spinner.adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            actions.map { getString(it.labelRes()) }
        )
        // Last action the flow reported for this spinner; null until the first emission, so
        // selection reports before then post nothing.
        var shownAction: KeyGestureAction? = null
        action.observe {
            shownAction = it
            spinner.setSelection(it.ordinal)
        }
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The spinner also reports the selection set from the stored map; only a new
                // action is posted.
                if (shownAction != null && actions[position] != shownAction) {
                    // For example, with MARK_AS_REMEMBER stored, picking position 3 posts
                    // MOVE_TO_NEXT_CARD; shownAction stays MARK_AS_REMEMBER until the flow emits
                    // the new value.
                    diScope.eventHandler.postEvent(ZennoNoEvent.GestureBinding(keyGesture, actions[position]))
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }

    /**
     * The when covers every action, so a new action needs its label added here.
     */
    private fun KeyGestureAction.labelRes(): Int = when (this) {
        KeyGestureAction.NO_ACTION -> R.string.key_gesture_action_no_action
        KeyGestureAction.MARK_AS_REMEMBER -> R.string.key_gesture_action_mark_as_remember
        KeyGestureAction.MARK_AS_NOT_REMEMBER -> R.string.key_gesture_action_mark_as_not_remember
        KeyGestureAction.MOVE_TO_NEXT_CARD -> R.string.key_gesture_action_move_to_next_card
        KeyGestureAction.MOVE_TO_PREVIOUS_CARD -> R.string.key_gesture_action_move_to_previous_card
        KeyGestureAction.SPEAK_QUESTION -> R.string.key_gesture_action_speak_question
        KeyGestureAction.SPEAK_ANSWER -> R.string.key_gesture_action_speak_answer
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isRemovingSafely) {
            ZennoNoScope.clear()
        }
    }
}
