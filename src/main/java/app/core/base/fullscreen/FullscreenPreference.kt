/*
 * Holds three fullscreen switches as properties delegated through flowOf, each starting from its
 * constructor value, plus short getters and a copy.
 */
package app.core.base.fullscreen

import com.sydarex.temly.domain.architecturecomponents.FlowMakerWithRegistry

/**
 * Where the app hides the status bar: in the exercise, in the card player, elsewhere.
 */
class FullscreenPreference(
    isEnabledInExercise: Boolean,
    isEnabledInCardPlayer: Boolean,
    isEnabledInOtherPlaces: Boolean,
) : FlowMakerWithRegistry<FullscreenPreference>() {
    var isEnabledInExercise by flowOf(isEnabledInExercise)
    var isEnabledInCardPlayer by flowOf(isEnabledInCardPlayer)
    var isEnabledInOtherPlaces by flowOf(isEnabledInOtherPlaces)

    fun exerciseFullscreen() = isEnabledInExercise

    fun playerFullscreen() = isEnabledInCardPlayer

    fun defaultFullscreen() = isEnabledInOtherPlaces

    /**
     * Passes the current values in constructor order, so the copy starts with the same three
     * switches.
     */
    override fun copy() = FullscreenPreference(isEnabledInExercise, isEnabledInCardPlayer, isEnabledInOtherPlaces)
}
