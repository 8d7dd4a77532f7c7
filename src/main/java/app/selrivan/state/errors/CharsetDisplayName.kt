/*
 * Exposes a charset's displayName() as a read-only String property.
 */
package app.selrivan.state.errors

import java.nio.charset.Charset

val Charset.charsetDisplayName: String
    get() = displayName()
