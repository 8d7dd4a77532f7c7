/*
 * Card helpers; a card counts as default when its ownerId equals the default's, which is 0,
 * whatever its name.
 */
package app.cards

import com.sydarex.temly.domain.entity.NameCheckResult

const val ZERO = 0

fun Card2.isDefaultCard(): Boolean {
	val default = Card2.default

	return ownerId == default.ownerId
}

fun Card2.hasName(): Boolean {
	return name.isNotEmpty()
}

fun Card2.isUnnamedCard(): Boolean {
	return !isDefaultCard() && name.isEmpty()
}

fun checkName(testingName: String, globalState: GlobalState): NameCheckResult {
	return when {
		testingName.length == 0 -> NameCheckResult.Empty
		// String equality here is exact and case-sensitive, so only an identical name gives
		// Occupied.
		globalState.sharedExercisePreferences.any { card -> card.name == testingName } -> NameCheckResult.Occupied
		else -> NameCheckResult.Ok
	}
}
