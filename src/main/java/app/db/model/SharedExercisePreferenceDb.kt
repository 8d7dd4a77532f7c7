/*
 * Single-column row holding the id of a shared exercise preference.
 */
package app.db.model

data class SharedExercisePreferenceDb(
    val exercisePreferenceId: Long
) {
    override fun toString(): String {
        return """
  |SharedExercisePreferenceDb [
  |  exercisePreferenceId: $exercisePreferenceId
  |]
  """.trimMargin()
    }
}
