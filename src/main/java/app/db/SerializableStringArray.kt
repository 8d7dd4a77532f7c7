/*
 * Wraps an array of nullable strings so kotlinx.serialization can encode it.
 */
package app.db

import kotlinx.serialization.Serializable

@Serializable
public data class SerializableStringArray(
  public val stringArray: Array<String?>
)
