/*
 * Holds a card's exercise settings as mutable properties. Plain values such as name, timer and
 * testing method go through fieldSync. Nested settings objects (pronunciation, interval scheme,
 * grading and pronunciation plan) go through childFieldSync. A lazily built default instance
 * serves as the reference card.
 */
package app.cards

import com.sydarex.temly.domain.architecturecomponents.FlowMakerWithRegistry
import com.sydarex.temly.domain.entity.CardInversion
import com.sydarex.temly.domain.entity.TestingMethod

class Card2(
	override val ownerId: Long,
	name: String,
	randomOrder: Boolean,
	pronunciation: Pronunciation,
	cardInversion: CardInversion,
	isQuestionDisplayed: Boolean,
	testingMethod: TestingMethod,
	intervalScheme: IntervalScheme?,
	grading: Grading,
	timeForAnswer: Int,
	pronunciationPlan: PronunciationPlan
) : FlowMakerWithRegistry<Card2>() {

	var name by fieldSync(name)

	var randomOrder by fieldSync(randomOrder)

	var pronunciation by childFieldSync(pronunciation)

	var cardInversion by fieldSync(cardInversion)

	var isQuestionDisplayed by fieldSync(isQuestionDisplayed)

	var testingMethod by fieldSync(testingMethod)

	var intervalScheme by childFieldSync(intervalScheme)

	var grading by childFieldSync(grading)

	var timeForAnswer by fieldSync(timeForAnswer)

	var pronunciationPlan: PronunciationPlan by childFieldSync(pronunciationPlan)

	/**
	 * Nested settings are copied through their own copy, so the new card gets separate child
	 * objects; a null intervalScheme stays null.
	 */
	override fun copy() = Card2(
		ownerId,
		name,
		randomOrder,
		pronunciation.copy(),
		cardInversion,
		isQuestionDisplayed,
		testingMethod,
		intervalScheme?.copy(),
		grading.copy(),
		timeForAnswer,
		pronunciationPlan.copy()
	)

	companion object {
		val default: Card2
			get() = defaultCardLazy.value

		// Built on the first read of default and reused afterwards; its ownerId of 0 is what
		// isDefaultCard compares against.
		private val defaultCardLazy = lazy {
			Card2(
				name = "",
				ownerId = 0L,
				randomOrder = true,
				pronunciation = Pronunciation.default,
				cardInversion = CardInversion.Off,
				isQuestionDisplayed = true,
				testingMethod = TestingMethod.Manual,
				intervalScheme = IntervalScheme.default,
				grading = Grading.default,
				timeForAnswer = 0,
				pronunciationPlan = PronunciationPlan.default
			)
		}
	}
}
