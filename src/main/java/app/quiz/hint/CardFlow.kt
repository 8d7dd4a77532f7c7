/*
 * Holds an exercise card's base, its answer variants and an optional selected variant index, each
 * set through the initially delegate inherited from FlowMaker.
 */
package app.quiz.hint

import app.cards.Card
import com.sydarex.temly.domain.architecturecomponents.FlowMaker

class CardFlow(
    base: ExerciseCard.Base,
    variants: List<Card?>,
    selectedVariantIndex: Int? = null
): FlowMaker<CardFlow>(), ExerciseCard {
    override val base: ExerciseCard.Base by initially(base)
    val variants: List<Card?> by initially(variants)
    var selectedVariantIndex: Int? by initially(selectedVariantIndex)
}
