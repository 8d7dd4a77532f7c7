/*
 * Event type whose only case carries a Charset to switch to.
 */
package app.text.errors

import java.nio.charset.Charset

sealed class EncodingEvent {

   class SetEncoding(val newEncoding: Charset) : EncodingEvent()

}
