package app.diff

/**
 * Returns a read-only list containing all elements of the original collection and then the given element.
 */
internal operator fun <E : Copyable> CopyableCollection<E>.plus(element: E): ReadOnlyList<E> {
    // Capacity size + 1 holds the existing elements plus the appended one without regrowing.
    val result = ArrayList<E>(size + 1)
    result.addAll(this)
    result.add(element)
    return ReadOnlyList(result)
}
