/*
 * Builds a ReadOnlyList from varargs, or wraps an existing list without copying it.
 */
package app.diff

internal fun <E : Copyable> listOf(vararg element: E): ReadOnlyList<E> {
    return ReadOnlyList(kotlin.collections.listOf(*element))
}

internal fun <E : Copyable> List<E>.asReadOnly(): ReadOnlyList<E> {
    return ReadOnlyList<E>(this)
}
