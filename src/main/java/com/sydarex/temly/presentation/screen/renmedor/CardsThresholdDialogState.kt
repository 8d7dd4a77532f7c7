package com.sydarex.temly.presentation.screen.renmedor

import com.sydarex.temly.domain.architecturecomponents.FlowMaker
import kotlinx.serialization.Serializable

/**
 * The text typed into the card threshold dialog and which of the two numbers it changes.
 */
class CardsThresholdDialogState(
    text: String = "",
    purpose: Purpose? = null,
) : FlowMaker<CardsThresholdDialogState>() {

    var text: String by initially(text)

    var purpose: Purpose? by initially(purpose)

    @Serializable
    enum class Purpose {
        ToChangeCardNumberLimitation,
        ToChangeCardNumberThresholdForShowingFilter,
    }
}
