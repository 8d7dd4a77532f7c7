/*
 * Combines a read-only Collection with copy, narrowing copy's return type to the collection
 * itself.
 */
package app.diff

interface CopyableCollection<E : Copyable> : Collection<E>, Copyable
{
    override fun copy(): CopyableCollection<E>
}
