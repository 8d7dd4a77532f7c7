/*
 * A pronunciation schedule counts as default when its ownerId equals the default's.
 */
package app.cards

fun PronunciationSchedule.isDefault() = ownerId == PronunciationSchedule.default.ownerId
