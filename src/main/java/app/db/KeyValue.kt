/*
 * A stored row pairing a Long key with an optional String value.
 */
package app.db

data class KeyValue(
  val key: Long,
  val value: String?
) {
  override fun toString(): String = """
  |KeyValue [
  |  key: $key
  |  value: $value
  |]
  """.trimMargin()
}
