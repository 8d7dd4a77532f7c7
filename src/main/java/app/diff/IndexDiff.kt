package app.diff

/**
 * Result of diffLists: removed old indices, moves from old to new index, and added items by new
 * index.
 */
internal class IndexDiff<Item>(
    val removedItems: List<Int>,
    val movedItems: Map<Int, Int>,
    val addedItems: Map<Int, Item>,
)
