/*
 * A schedule counts as default whenever its ownerId equals the default's id.
 */
package app.cards

fun IntervalSchedule.isDefault() = ownerId == IntervalSchedule.default.ownerId
