/*
 * Holds one grade with its DateTimeSpan as synced fields; copy yields a new record with the same
 * owner and values.
 */
package app.cards

import com.sydarex.temly.domain.architecturecomponents.FlowMakerWithRegistry
import com.soywiz.klock.DateTimeSpan

class GradeRecord(
	override val ownerId: Long,
	grade: Int,
	value: DateTimeSpan
) : FlowMakerWithRegistry<GradeRecord>() {

	var grade by fieldSync(grade)

	var value by fieldSync(value)

	override fun copy() = GradeRecord(ownerId, grade, value)
}
