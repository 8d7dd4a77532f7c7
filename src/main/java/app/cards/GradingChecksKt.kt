/*
 * A Grading counts as default only when its ownerId matches Grading.default's, whatever its other
 * fields.
 */
package app.cards

fun Grading.isDefaultGrading(): Boolean {
	return ownerId == Grading.default.ownerId
}
