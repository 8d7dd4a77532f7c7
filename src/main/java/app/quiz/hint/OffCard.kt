/*
 * ExerciseCard for the Off testing method, holding just its Base.
 */
package app.quiz.hint

import com.sydarex.temly.domain.architecturecomponents.FlowMaker

class OffCard(base: ExerciseCard.Base) : FlowMaker<OffCard>(), ExerciseCard {
    override val base by initially(base)
}
