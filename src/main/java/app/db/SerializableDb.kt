/*
 * Pairs a key with its JSON text, and toString prints each on its own line.
 */
package app.db

public data class SerializableDb(
  public val key: String,
  public val jsonData: String
) {
  public override fun toString(): String = """
  |SerializableDb [
  |  key: $key
  |  jsonData: $jsonData
  |]
  """.trimMargin()
}
