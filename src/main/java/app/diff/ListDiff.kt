/*
 * Holds the removed and added items produced by diffCollections.
 */
package app.diff

internal class ListDiff<Item>(val removedItems: List<Item>, val addedItems: List<Item>)
