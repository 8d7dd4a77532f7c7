/*
 * Exposes the answerLanguage setting of a CardSettings as a Flow of nullable Locale, read through
 * settings.watch.
 */
package com.sydarex.temly.presentation.screen.player.view

import app.cards.CardSettings
import java.util.Locale
import kotlinx.coroutines.flow.Flow

fun AnswerLanguageFlow(settings: CardSettings): Flow<Locale?> =
    settings.watch(CardSettings::answerLanguage)
