/*
 * One search result row: card texts, learned flag, grade, highlight text, selection.
 */
package app.search.results

data class SelectableSearchCard(
    val cardId: Long,
    val question: String,
    val answer: String,
    val isLearned: Boolean,
    val grade: Int,
    val searchText: String,
    val isSelected: Boolean
)
