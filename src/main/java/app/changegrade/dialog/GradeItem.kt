/*
 * Pairs a grade with an optional waiting period, serialized under a fixed serial name.
 */
package app.changegrade.dialog

import app.serialization.DateTimeSpanSerializer
import com.soywiz.klock.DateTimeSpan
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.sydarex.temly.presentation.screen.changegrade.GradeItem")
data class GradeItem(
        val grade: Int,
        @Serializable(with = DateTimeSpanSerializer::class)
        val waitingPeriod: DateTimeSpan?
)
