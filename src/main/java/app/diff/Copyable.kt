/*
 * Declares a copy operation that returns another Copyable instance.
 */
package app.diff

interface Copyable {
    fun copy(): Copyable
}
