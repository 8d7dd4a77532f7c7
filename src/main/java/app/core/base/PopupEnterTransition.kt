/*
 * Animates a popup's appearance by scaling it up from zero and fading it in, with one animator
 * driving all three properties.
 */
package app.core.base

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.transition.TransitionValues
import android.transition.Visibility
import android.view.View
import android.view.ViewGroup

/**
 * Popup appearance: grows and fades in from the pivot PopupPositioner sets at the anchor's centre.
 */
class PopupEnterTransition : Visibility() {

    override fun onAppear(sceneRoot: ViewGroup, view: View, startValues: TransitionValues?, endValues: TransitionValues?): Animator {

        // These are set to the animation's start values at once, so the view is not drawn at full
        // size before the animator starts.
        view.scaleX = 0f
        view.scaleY = 0f
        view.alpha = 0f

        return ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f),
            PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f)
        )
    }

}
