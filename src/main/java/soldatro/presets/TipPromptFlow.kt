/*
 * Holds one tip's prompt state, whether it still needs showing and when it was last shown, as
 * flowOf-backed properties keyed by flowKey. copy snapshots their current values.
 */
package soldatro.presets

import com.sydarex.temly.domain.architecturecomponents.FlowMakerWithRegistry
import com.soywiz.klock.DateTime

class TipPromptFlow(
    private val flowKey: Long,
    needToShow: Boolean = PromptDefaults.DEFAULT_NEED_TO_SHOW,
    lastShowedAt: DateTime? = PromptDefaults.defaultLastShown,
) : FlowMakerWithRegistry<TipPromptFlow>() {
    var needToShow: Boolean by flowOf(needToShow)
    var lastShowedAt: DateTime? by flowOf(lastShowedAt)

    override val ownerId: Long get() = flowKey

    override fun copy(): TipPromptFlow {
        return TipPromptFlow(ownerId, needToShow, lastShowedAt)
    }

    /**
     * By default a new tip should be shown and has never been shown.
     */
    companion object PromptDefaults {
        const val DEFAULT_NEED_TO_SHOW = true
        val defaultLastShown: DateTime? = null
    }
}
