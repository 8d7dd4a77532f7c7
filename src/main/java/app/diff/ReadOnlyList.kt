/*
 * Wraps a list behind the read-only List interface, and every query is delegated to it. The
 * wrapped list is stored as given, so changes made through another reference to it show through.
 */
package app.diff

class ReadOnlyList<E : Copyable>(private val items: List<E>) : List<E>, CopyableCollection<E>, Copyable {
    override fun contains(element: E): Boolean {
        return items.contains(element)
    }

    override fun get(index: Int): E {
        return items[index]
    }

    override fun indexOf(element: E): Int {
        return items.indexOf(element)
    }

    override val size: Int
        get() = items.size

    override fun containsAll(elements: Collection<E>): Boolean {
        return items.containsAll(elements)
    }

    override fun isEmpty(): Boolean {
        return items.isEmpty()
    }

    override fun iterator(): Iterator<E> {
        return items.iterator()
    }

    override fun lastIndexOf(element: E): Int {
        return items.lastIndexOf(element)
    }

    override fun listIterator(): ListIterator<E> {
        return items.listIterator()
    }

    override fun listIterator(index: Int): ListIterator<E> {
        return items.listIterator(index)
    }

    /**
     * Returns the wrapped list's own view, not a ReadOnlyList.
     */
    override fun subList(fromIndex: Int, toIndex: Int): List<E> {
        return items.subList(fromIndex, toIndex)
    }

    /**
     * Equality and hash follow the wrapped list, so this equals any List with the same elements in
     * the same order.
     */
    override fun equals(other: Any?): Boolean {
        return items.equals(other)
    }

    override fun hashCode(): Int {
        return items.hashCode()
    }

    override fun toString(): String {
        return items.toString()
    }

    /**
     * Copies each element, unlike the constructor. The cast is unchecked because Copyable.copy
     * only promises a Copyable.
     */
    override fun copy(): ReadOnlyList<E> {
        @Suppress("UNCHECKED_CAST")
        return ReadOnlyList(this.items.map { it.copy() as E })
    }
}
