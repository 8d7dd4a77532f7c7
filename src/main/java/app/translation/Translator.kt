/*
 * Holds one translator's display name and an optional link, shown as plain text or as an anchor.
 */
package app.translation

data class Translator(val name: String, val link: String?)
