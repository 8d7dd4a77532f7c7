/*
 * Builds the list of per-card exercises for an example session of one deck. createSession keeps
 * the visible cards, or all cards if every card is hidden, and then takes one of two paths. For
 * the grading demo it wraps one random card copy in a manual exercise. Otherwise it builds one
 * exercise per card with the deck's testing method, shuffled if the deck asks for random order.
 * createCardSession decides whether question and answer are swapped, then picks the exercise type,
 * and quiz exercises get their variants from VariantPicker's cache, which createSession clears
 * afterwards.
 */
package app.exercise.flow

import app.cards.Card
import app.cards.Deck
import app.cards.schedule.CardUtils
import app.quiz.hint.CardFlow
import app.quiz.hint.EntryFlow
import app.quiz.hint.ExerciseCard as Exercise
import app.quiz.hint.Exercise.ExerciseState
import app.quiz.hint.ManualCard
import app.quiz.hint.OffCard
import app.quiz.hint.VariantPicker
import com.sydarex.temly.domain.entity.CardInversion
import com.sydarex.temly.domain.entity.TestingMethod
import com.sydarex.temly.domain.interactor.exercise.example.ExerciseExamplePurpose
import kotlin.random.Random

/**
 * Creates an ExerciseState for the active Deck.
 * The specific flow and structure of the session is determined by the settings of the Deck.
 */
class SessionFactory(private val deck: Deck) {

    /**
     * Creates the exercise for a Card with the given TestingMethod. Unless a pronunciation example is shown,
     * question and answer are swapped according to the CardInversion setting of the Deck.
     */
    private fun createCardSession(card: app.cards.Card, isPronunciation: Boolean, method: TestingMethod): Exercise {
        val reverse = when {
            // Checked first, so the pronunciation demo is never inverted, whatever the inversion
            // setting is.
            isPronunciation -> false
            deck.settings.cardInversion == CardInversion.Off -> false
            deck.settings.cardInversion == CardInversion.On -> true
            // Odd lap counts invert: lapCount 3 gives 3 % 2 == 1, so inverted, and lapCount 2
            // gives not inverted.
            deck.settings.cardInversion == CardInversion.EveryOtherLap -> card.lapCount % 2 == 1
            // Drawn separately for each card, so cards in one session can differ.
            deck.settings.cardInversion == CardInversion.Randomly -> Random.Default.nextBoolean()
            else -> false
        }
        val base = Exercise.Base(
            startTimeMillis = CardUtils.nowMillis(),
            card = card,
            deck = deck,
            isInverted = reverse,
            isQuestionDisplayed = deck.settings.isQuestionDisplayed,
            timeLeft = deck.settings.timeForAnswer,
            initialGrade = card.grade,
            isReAnswer = false
        )
        val cardSession = when (method) {
            TestingMethod.Off -> OffCard(base)
            TestingMethod.Manual -> ManualCard(base)
            TestingMethod.Quiz -> {
                // The inversion flag is passed as byPrimary. useCache is true, and createSession
                // clears that cache once every exercise is built.
                val variants = VariantPicker.pickVariants(correctVariant = card, deck = deck, byPrimary = reverse, useCache = true)
                CardFlow(base, variants)
            }
            TestingMethod.Entry -> EntryFlow(base)
        }
        return cardSession
    }

    fun createSession(purpose: ExerciseExamplePurpose): ExerciseState {
        val isPronunciation = purpose == ExerciseExamplePurpose.ToDemonstratePronunciationSettings
        val randomOrder = deck.settings.randomOrder
        // Works on the deck's own list unless the hidden-card filter below replaces it.
        var relevantCards: List<Card> = deck.cards
        // Hidden cards are dropped only if at least one visible card remains. With 1 of 3 hidden,
        // 2 cards are used; with 3 of 3 hidden, all 3 are used.
        if (relevantCards.any { !it.isHidden }) {
            relevantCards = relevantCards.filterNot { it.isHidden }
        }
        val variants = when {
            // An empty deck yields an ExerciseState with no cards.
            relevantCards.isEmpty() -> emptyList()
            purpose == ExerciseExamplePurpose.ToDemonstrateGradingSettings -> {
                val card = relevantCards.random()
                // A copy with ownerId -1 and grade 4 is used instead of the real card, and it is
                // always tested manually regardless of the deck's testing method.
                listOf(createCardSession(app.cards.Card(ownerId = -1, question = card.question, answer = card.answer, grade = 4), isPronunciation, TestingMethod.Manual))
            }
            else -> {
                val cards = if (randomOrder) relevantCards.shuffled() else relevantCards
                val cardSessions = cards.map { createCardSession(it, isPronunciation, deck.settings.testingMethod) }
                // Runs only on this path, after all cards are mapped, so cached variants are
                // shared just within this one session.
                VariantPicker.clearCache()
                cardSessions
            }
        }
        
        return ExerciseState(cards = variants)
    }
}
