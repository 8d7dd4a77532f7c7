/*
 * Serializable pair of start and end indexes for a hint selection.
 */
package app.quiz.hint

import kotlinx.serialization.Serializable

@Serializable
data class HintSelection(val startIndex: Int, val endIndex: Int)
