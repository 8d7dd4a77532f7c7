/*
 * Compares two groups of items by equality. diffCollections treats them as multisets and reports
 * which items were removed and which were added. diffLists compares them position by position,
 * then pairs the changed entries into moves.
 */
package app.diff

import java.util.LinkedList

internal fun <Item> diffCollections(oldItems: Collection<Item>, newItems: Collection<Item>): ListDiff<Item> {
    val removedItems = mutableListOf<Item>()
    val remainingNewItems = LinkedList(newItems)

    for (item in oldItems) {
        // Only the first equal match is removed, so duplicates are counted: old [a,a,b] and new
        // [a,c] give removed [a,b] and added [c].
        if (!remainingNewItems.remove(item)) {
            removedItems.add(item)
        }
    }

    return ListDiff(removedItems, remainingNewItems)
}

internal fun <Item> diffLists(oldItems: List<Item>, newItems: List<Item>): IndexDiff<Item> {
    val oldDiff = HashMap<Int, Item>()
    val newDiff = HashMap<Int, Item>()
    val sharedItemsCount = minOf(oldItems.size, newItems.size)

    for (index in 0 until sharedItemsCount) {
        val oldItem = oldItems[index]
        val newItem = newItems[index]

        if (oldItem != newItem) {
            oldDiff[index] = oldItem
            newDiff[index] = newItem
        }
    }

    for (index in sharedItemsCount until oldItems.size) {
        oldDiff[index] = oldItems[index]
    }

    for (index in sharedItemsCount until newItems.size) {
        newDiff[index] = newItems[index]
    }

    val movedItems = HashMap<Int, Int>() // old index to new index
    val removedItems = mutableListOf<Int>()

    for ((oldItemIndex, oldItem) in oldDiff) {
        // Example: old [a,b,c] and new [b,a] give moves 0→1 and 1→0, removed [2], and nothing
        // added. The matched entry is dropped from newDiff so that it pairs only once.
        val newItemIndex = newDiff.entries.find { it.value == oldItem }?.key

        if (newItemIndex != null) {
            movedItems[oldItemIndex] = newItemIndex
            newDiff.remove(newItemIndex)
        } else {
            removedItems.add(oldItemIndex)
        }
    }

    return IndexDiff(removedItems = removedItems, movedItems = movedItems, addedItems = newDiff)
}
