/*
 * Wraps one nullable value string, which toString prints as a bracketed block.
 */
package app.db

public data class SelectValue(
  public val `value`: String?
) {
  public override fun toString(): String = """
  |SelectValue [
  |  value: $value
  |]
  """.trimMargin()
}
