/*
 * Lets an implementer expose a readable and writable Float progress value.
 */
package app.selrivan.state

interface ImportProgress {
    var progress: Float
}
