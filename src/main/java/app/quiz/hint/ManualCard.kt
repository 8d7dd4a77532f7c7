/*
 * ExerciseCard whose only state is its Base, set through initially.
 */
package app.quiz.hint

import com.sydarex.temly.domain.architecturecomponents.FlowMaker

class ManualCard(base: ExerciseCard.Base) : FlowMaker<ManualCard>(), ExerciseCard {
    override val base by initially(base)
}
