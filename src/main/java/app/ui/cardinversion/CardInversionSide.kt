/*
 * Five singleton cases naming a card's side; none carries data or behavior.
 */
package app.ui.cardinversion

sealed class CardInversionSide {

    object Normal: CardInversionSide()
    object Hidden: CardInversionSide()
    object Inverted: CardInversionSide()
    object Flipping: CardInversionSide()
    object Unknown: CardInversionSide()
}
