/*
 * A playback schedule counts as default when its ownerId equals the default's.
 */
package app.cards

fun PlaybackSchedule.isDefault() = ownerId == PlaybackSchedule.default.ownerId
