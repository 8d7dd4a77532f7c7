/*
 * Declares the queries on pronunciation plans: inserting, listing, checking existence, and
 * deleting by planId or all, grouped through the Transacter base.
 */
package app.db.model

import app.cards.PlaybackEvent
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface PronunciationPlanQueries : Transacter {
  fun insertEvents(events: List<PlaybackEvent>, planId: Long)

  fun insertPlan(plan: PronunciationPlanDb)

  fun selectPlans(): Query<PronunciationPlanDb>

  fun deletePlan(planId: Long)

  fun selectPlanExists(planId: Long): Query<Boolean>

  fun deleteAll()

  /**
   * mapper receives each row's id and its decoded events.
   */
  fun <T : Any> mapPlanRows(mapper: (id: Long, pronunciationEvents: List<PlaybackEvent>) -> T): Query<T>
}
