/*
 * Holds an interval scheme row, which has only an id column.
 */
package app.db.model

data class IntervalScheme(
    val id: Long
) {
    public override fun toString(): String = """
  |IntervalSchemeDb [
  |  id: $id
  |]
  """.trimMargin()
}
