/*
 * Exposes a card's pronunciation property as a flow through card.watch.
 */
package com.sydarex.temly.presentation.screen.player.view

import app.cards.Card2 as CardState

fun PronunciationFlow(card: CardState) = card.watch(CardState::pronunciation)
