/*
 * Exposes the questionLanguage setting of a CardSettings as a Flow of nullable Locale.
 */
package com.sydarex.temly.presentation.screen.player.view

import app.cards.CardSettings
import java.util.Locale
import kotlinx.coroutines.flow.Flow

fun QuestionLanguageFlow(settings: CardSettings): Flow<Locale?> =
    settings.watch(CardSettings::questionLanguage)
