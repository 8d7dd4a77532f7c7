package com.sydarex.temly.presentation.screen.player.view

import app.cards.Card2
import app.cards.CardSettings
import java.util.Locale

/**
 * The pronunciation settings of a deck's settings.
 */
class PreferenceLambda : suspend (Card2) -> CardSettings {
    override suspend fun invoke(settings: Card2): CardSettings = settings.pronunciation
}

/**
 * The question side's language.
 */
class FirstLambda : suspend (CardSettings) -> Locale? {
    override suspend fun invoke(pronunciation: CardSettings): Locale? = pronunciation.questionLanguage
}

/**
 * The answer side's language.
 */
class SecondLambda : suspend (CardSettings) -> Locale? {
    override suspend fun invoke(pronunciation: CardSettings): Locale? = pronunciation.answerLanguage
}
