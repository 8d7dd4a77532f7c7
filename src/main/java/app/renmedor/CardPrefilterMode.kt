package app.renmedor

import kotlinx.serialization.Serializable

/**
 * What the exercise does with a large selection of cards before it starts: nothing, keep only a
 * number of them, or show the card filter once there are more than a number of them.
 */
@Serializable
sealed class CardPrefilterMode {
    @Serializable
    object DoNotFilter : CardPrefilterMode()

    @Serializable
    data class LimitCardsTo(val numberOfCards: Int) : CardPrefilterMode()

    @Serializable
    data class ShowFilterWhenCardsMoreThan(val numberOfCards: Int) : CardPrefilterMode()
}
