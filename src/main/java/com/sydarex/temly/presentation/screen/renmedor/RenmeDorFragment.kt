/*
 * The exercise preferences screen: three radio buttons choose the card prefilter mode and five
 * switches turn flags over, each tap posting one RenmeDorMessage to the presenter. What is checked
 * follows the view model, and mode keeps the last value shown so a radio tap can be undone at
 * once. The scope is made in init, awaited in onViewCreated and cleared in onDestroy when
 * isRemovingSafely holds.
 */
package com.sydarex.temly.presentation.screen.renmedor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import app.renmedor.CardPrefilterMode
import app.renmedor.RenmeDorMessage
import app.renmedor.RenmeDorPresenter
import app.renmedor.RenmeDorScope
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.isRemovingSafely
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * The exercise preferences: what an exercise does with many cards, and the exercise screen's
 * switches. A choice with a number opens the card threshold dialog.
 */
class RenmeDorFragment : BaseFragment() {
    init {
        RenmeDorScope.initializeAsync()
    }

    private var presenter: RenmeDorPresenter? = null

    /**
     * The last mode shown, null until the first one arrives from the view model.
     */
    private var mode: CardPrefilterMode? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_renme_dor, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A choice stays unchecked until the preference changes (the dialog may be cancelled).
        listOf(
            R.id.doNotFilterRadioButton to RenmeDorMessage.Opened,
            R.id.limitCardsToRadioButton to RenmeDorMessage.Started,
            R.id.showFilterWhenCardsMoreThanRadioButton to RenmeDorMessage.Shown,
        ).forEach { (id, message) ->
            view.findViewById<View>(id).setOnClickListener {
                presenter?.postEvent(message)
                // Puts the buttons back to the stored mode right after the tap; before any mode
                // has arrived, the tapped button stays checked.
                showMode(mode ?: return@setOnClickListener)
            }
        }
        scope!!.launch {
            val diScope = RenmeDorScope.awaitScope() ?: return@launch
            presenter = diScope.presenter
            val viewModel = diScope.viewModel
            viewModel.cardPrefilterMode.observe(::showMode)
            bindSwitch(R.id.showProgressBarSwitch, viewModel.showProgressBar, RenmeDorMessage.Hidden)
            bindSwitch(R.id.showTextOfCardPositionSwitch, viewModel.showTextOfCardPosition, RenmeDorMessage.Saved)
            bindSwitch(R.id.vibrateOnWrongAnswerSwitch, viewModel.vibrateOnWrongAnswer, RenmeDorMessage.Cancelled)
            bindSwitch(R.id.goToNextCardAfterMarkingAsLearnedSwitch, viewModel.goToNextCardAfterMarkingAsLearned, RenmeDorMessage.Reset)
            bindSwitch(R.id.askToQuitSwitch, viewModel.askToQuit, RenmeDorMessage.Idle)
        }
    }

    private fun showMode(mode: CardPrefilterMode) {
        this.mode = mode
        val view = requireView()
        // At most one of limit and threshold is non-null. For example, LimitCardsTo with 20 cards
        // checks the limit button with 20 in its text, leaves the threshold text at N and unchecks
        // the others.
        val limit = (mode as? CardPrefilterMode.LimitCardsTo)?.numberOfCards
        val threshold = (mode as? CardPrefilterMode.ShowFilterWhenCardsMoreThan)?.numberOfCards
        view.findViewById<RadioButton>(R.id.doNotFilterRadioButton).isChecked = mode == CardPrefilterMode.DoNotFilter
        view.findViewById<RadioButton>(R.id.limitCardsToRadioButton).apply {
            isChecked = limit != null
            text = getString(R.string.renme_dor_limit_cards_to, limit?.toString() ?: "N")
        }
        view.findViewById<RadioButton>(R.id.showFilterWhenCardsMoreThanRadioButton).apply {
            isChecked = threshold != null
            text = getString(R.string.renme_dor_show_filter_when_cards_more_than, threshold?.toString() ?: "N")
        }
    }

    /**
     * A tap turns the preference over; the switch shows the stored value.
     */
    private fun bindSwitch(id: Int, isOn: Flow<Boolean>, toggle: RenmeDorMessage) {
        // Uses requireView, so it must be called while the view exists.
        val switch = requireView().findViewById<CompoundButton>(id)
        switch.setOnClickListener { presenter?.postEvent(toggle) }
        // The tap has already flipped the switch locally; the stored value then sets it, possibly
        // back.
        isOn.observe { switch.isChecked = it }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isRemovingSafely) RenmeDorScope.clear()
    }
}
