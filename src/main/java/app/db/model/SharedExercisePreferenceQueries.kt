/*
 * Queries on the shared exercise preference id; the update takes no row key and accepts null.
 */
package app.db.model

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface SharedExercisePreferenceQueries : Transacter {
  fun updateExercisePreferenceId(exercisePreferenceId: Long?)

  fun selectExercisePreferences(): Query<Long>

  fun deleteExercisePreference(exercisePreferenceId: Long)
}
