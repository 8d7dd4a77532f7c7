package app.exercise.flow

import app.cards.Card
import app.cards.Card2
import app.quiz.hint.Exercise
import app.quiz.hint.ExerciseCard

// The names ExercisePresenter and SessionFactory give the members of the exercise state, its
// cards, the deck's settings and the deck's cards.

internal var Exercise.ExerciseState.currentIndex: Int
    get() = currentPosition
    set(value) {
        currentPosition = value
    }

// The text selected in the answer, spoken in the answer's language.
internal var Exercise.ExerciseState.selectedText: String
    get() = answerSelection.orEmpty()
    set(value) {
        answerSelection = value
    }

// The text selected in the question, spoken in the question's language.
internal var Exercise.ExerciseState.answer: String
    get() = questionSelection.orEmpty()
    set(value) {
        questionSelection = value
    }

internal var ExerciseCard.Base.correct: Boolean?
    get() = isAnswerCorrect
    set(value) {
        isAnswerCorrect = value
    }

internal var ExerciseCard.Base.isRevealed: Boolean
    get() = isQuestionDisplayed
    set(value) {
        isQuestionDisplayed = value
    }

internal var ExerciseCard.Base.countdown: Int
    get() = timeLeft
    set(value) {
        timeLeft = value
    }

internal var ExerciseCard.Base.isReversed: Boolean
    get() = isInverted
    set(value) {
        isInverted = value
    }

// Set once the card's time for answer has run out.
internal var ExerciseCard.Base.isAutoAdvanced: Boolean
    get() = isExpired
    set(value) {
        isExpired = value
    }

internal val Card2.countdownSeconds: Int get() = timeForAnswer

internal val Card2.startRevealed: Boolean get() = isQuestionDisplayed

internal val Card.lapCount: Int get() = lap

// A learned card is left out of exercises.
internal val Card.isHidden: Boolean get() = isLearned
