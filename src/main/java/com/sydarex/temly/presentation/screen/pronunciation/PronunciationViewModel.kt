/*
 * Turns a deck's pronunciation settings into flows for a settings screen. The deck's exercise
 * preference is followed down to its pronunciation object, and each setting flow reads one
 * property from it. The speaker's supported locales are ordered favorites first, then by display
 * name. They are then combined with the current selection and the favorite set to build the
 * question and answer language options.
 */
package com.sydarex.temly.presentation.screen.pronunciation

import app.cards.Deck
import com.sydarex.temly.domain.entity.ExercisePreference
import com.sydarex.temly.domain.entity.Pronunciation
import app.deck.settings.DeckSettings
import app.diff.share
import app.pronunciation.language.DisplayedLanguage
import app.pronunciation.language.FavoriteLanguagesFlowMaker
import app.pronunciation.language.TipFlowMaker
import com.sydarex.temly.presentation.common.SpeakerImpl
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import java.util.Locale

class PronunciationViewModel(
    deckSettingsState: DeckSettings.State,
    speakerImpl: SpeakerImpl,
    screenState: TipFlowMaker,
    pronunciationPreference: FavoriteLanguagesFlowMaker
) {
    val tip: Flow<Tip?> = screenState.flowOf(TipFlowMaker::tip)
    /**
     * flatMapLatest drops the old preference's pronunciation flow when the deck emits a new
     * exercise preference. The result goes through share() before the five setting flows below
     * derive from it.
     */
    private val pronunciationSettings: Flow<Pronunciation> =
        deckSettingsState.deck.flowOfProperty(Deck::exercisePreference)
            .flatMapLatest { exercisePreference ->
                exercisePreference.flowOfProperty(ExercisePreference::pronunciation)
            }
            .share()
    /**
     * Favorites are read once per speaker-state emission, from
     * pronunciationPreference.favoriteLanguages rather than the favoriteLanguages flow, so
     * changing favorites alone does not reorder this list.
     */
    private val availableLanguages: Flow<List<Locale>> =
        speakerImpl.state.flowOf(SpeakerImpl.SpeakerState::availableLanguages).map { languages ->
            val favorites = pronunciationPreference.favoriteLanguages
            // Example: available [fr, en, de] with favorite de sorts to de, then en and fr ordered
            // by displayName, which follows the default locale.
            languages.map { lang ->
                FavorableLanguage(
                    lang,
                    isFavorite = favorites.contains(lang)
                )
            }.sortedWith(
                // first, favorites
                compareByDescending<FavorableLanguage> { it.isFavorite }
                    // then by language name
                    .thenBy { it.language.displayName }
            ).map { it.language }
        }
    val questionLanguage: Flow<Locale?> =
        pronunciationSettings.flatMapLatest { it.flowOfProperty(Pronunciation::questionLanguage) }
    /**
     * Unlike the ordering above, this flow drives the isFavorite flags, so flags update when
     * favorites change.
     */
    private var favoriteLanguages: Flow<Set<Locale>> =
        pronunciationPreference.flowOfProperty(FavoriteLanguagesFlowMaker::favoriteLanguages)
    /**
     * combine emits only after all three flows have emitted. Example: available [en, fr] with
     * question language fr gives [null entry unselected, en unselected, fr selected]. The null
     * entry is selected only when no language is set and carries isFavorite null.
     */
    val questionLanguageOptions: Flow<List<DisplayedLanguage?>> = combine(availableLanguages, questionLanguage, favoriteLanguages) { availableLanguages, questionLanguage, favoriteLanguages ->
        listOf<DisplayedLanguage?>(
            DisplayedLanguage(
                null,
                isSelected = questionLanguage == null,
                isFavorite = null
            )
        ) + availableLanguages.map {
            DisplayedLanguage(
                it,
                isSelected = questionLanguage == it,
                isFavorite = favoriteLanguages.contains(it)
            )
        }
    }
    val questionAutoSpeaking: Flow<Boolean> =
        pronunciationSettings.flatMapLatest { it.flowOfProperty(Pronunciation::questionAutoSpeaking) }
    val answerLanguage: Flow<Locale?> =
        pronunciationSettings.flatMapLatest { it.flowOfProperty(Pronunciation::answerLanguage) }
    /**
     * Built the same way as the question options, compared against answerLanguage.
     */
    val answerLanguageOptions: Flow<List<DisplayedLanguage?>> = combine(availableLanguages, answerLanguage, favoriteLanguages) { availableLanguages, answerLanguage, favoriteLanguages ->
        listOf<DisplayedLanguage?>(
            DisplayedLanguage(
                null,
                isSelected = answerLanguage == null,
                isFavorite = null
            )
        ) + availableLanguages.map {
            DisplayedLanguage(
                it,
                isSelected = answerLanguage == it,
                isFavorite = favoriteLanguages.contains(it)
            )
        }
    }
    val answerAutoSpeaking: Flow<Boolean> =
        pronunciationSettings.flatMapLatest { it.flowOfProperty(Pronunciation::answerAutoSpeaking) }
    val speakTextInBrackets: Flow<Boolean> =
        pronunciationSettings.flatMapLatest { it.flowOfProperty(Pronunciation::speakTextInBrackets) }

    /**
     * Pairs a locale with its favorite flag only for sorting, then is mapped back to plain
     * locales.
     */
    data class FavorableLanguage(val language: Locale, val isFavorite: Boolean)
}
