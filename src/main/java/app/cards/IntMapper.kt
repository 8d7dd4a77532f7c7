/*
 * Declares an infix mapping from one Int to another, so an implementation can be called as mapper
 * apply 5.
 */
package app.cards

interface IntMapper {
	infix fun apply(value: Int): Int
}
