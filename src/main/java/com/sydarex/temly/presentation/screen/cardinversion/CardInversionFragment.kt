/*
 * Shows the card inversion setting as four radio buttons. A click posts that button's
 * CardInversionSide event to the screen, and the view model's inversion flow checks the matching
 * button. The buttons are wired before the CardInversionScope arrives, so clicks made before then
 * are dropped while screen is null. The tip and its dismiss event come through the same awaited
 * scope.
 */
package com.sydarex.temly.presentation.screen.cardinversion

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import app.ui.cardinversion.CardInversionScope
import app.ui.cardinversion.CardInversionScreen
import app.ui.cardinversion.CardInversionSide
import com.sydarex.temly.R
import com.sydarex.temly.domain.entity.CardInversion
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.isRemovingSafely
import com.sydarex.temly.presentation.screen.soldatro.decksettings.showTip
import kotlinx.coroutines.launch

class CardInversionFragment : BaseFragment() {
    init {
        CardInversionScope.initializeAsync()
    }

    /**
     * Null until the awaited scope supplies it. Both the button clicks and the tip's dismiss
     * action read it through a safe call.
     */
    private var screen: CardInversionScreen? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_card_inversion, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.backButton).setOnClickListener { requireActivity().onBackPressed() }
        // Keys are the inversions the view model reports, and values pair a radio button id with
        // the event it posts. mapValues swaps each pair for the found button, so buttons maps each
        // inversion to its RadioButton.
        val buttons = mapOf(
            CardInversion.Off to (R.id.offRadioButton to CardInversionSide.Normal),
            CardInversion.On to (R.id.onRadioButton to CardInversionSide.Inverted),
            CardInversion.Randomly to (R.id.randomlyRadioButton to CardInversionSide.Flipping),
            CardInversion.EveryOtherLap to (R.id.everyOtherLapRadioButton to CardInversionSide.Unknown),
        ).mapValues { (_, idAndEvent) ->
            view.findViewById<RadioButton>(idAndEvent.first).apply {
                setOnClickListener { screen?.postEvent(idAndEvent.second) }
            }
        }
        scope!!.launch {
            val diScope = CardInversionScope.awaitScope() ?: return@launch
            screen = diScope.screen
            diScope.viewModel.tipFlow.observe { view.showTip(it) { screen?.postEvent(CardInversionSide.Hidden) } }
            // Every emission sets isChecked on all four buttons. For Randomly, for example, only
            // randomlyRadioButton ends up checked, and a value with no key leaves all four
            // unchecked.
            diScope.viewModel.cardInversionFlow.observe { inversion ->
                buttons.forEach { (buttonInversion, button) -> button.isChecked = buttonInversion == inversion }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared scope is cleared only when isRemovingSafely holds.
        if (isRemovingSafely) CardInversionScope.clear()
    }
}
