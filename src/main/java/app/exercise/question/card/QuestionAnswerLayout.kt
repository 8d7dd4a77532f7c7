/*
 * Splits the screen height between a question frame and an answer frame in a LinearLayout by
 * rewriting each frame's layout params. arrangeFrames compares each measured height with half the
 * screen height and, for each frame, picks either a zero height with a weight or wrap-content with
 * no weight.
 */
package app.exercise.question.card

import android.view.View
import android.widget.LinearLayout

object QuestionAnswerLayout {

    // A frame that needs less than half the screen wraps its content or shares the space;
    // the other one takes what is left.
    fun arrangeFrames(
        screenHeight: Int,
        questionFrame: View, questionFrameHeight: Int,
        answerFrame: View, answerFrameHeight: Int,
    ) =
        when {
            // Both fit in half, so each gets half. For example, with a screen of 1000 and heights
            // of 300 and 400, the weights are 0.5 and 0.5. Integer division means a screen of 999
            // compares against 499.
            questionFrameHeight < screenHeight / 2 && answerFrameHeight < screenHeight / 2 -> {
                setFrameWeight(questionFrame, 0.5f)
                setFrameWeight(answerFrame, 0.5f)
            }
            questionFrameHeight < screenHeight / 2 && questionFrameHeight + answerFrameHeight < screenHeight -> {
                setFrameWeight(questionFrame, 1f)
                wrapContent(answerFrame)
            }
            answerFrameHeight < screenHeight / 2 && questionFrameHeight + answerFrameHeight < screenHeight -> {
                wrapContent(questionFrame)
                setFrameWeight(answerFrame, 1f)
            }
            // The frames together overflow the screen, so the short question wraps and the answer
            // takes the rest. For example, with a screen of 1000 and heights of 300 and 900, the
            // question wraps and the answer gets weight 1.
            questionFrameHeight < screenHeight / 2 -> {
                wrapContent(questionFrame)
                setFrameWeight(answerFrame, 1f)
            }
            answerFrameHeight < screenHeight / 2 -> {
                setFrameWeight(questionFrame, 1f)
                wrapContent(answerFrame)
            }
            else -> {
                // Both are taller than half the screen, so each gets an equal share.
                setFrameWeight(questionFrame, 0.5f)
                setFrameWeight(answerFrame, 0.5f)
            }
        }

    private fun wrapContent(view: View) {
        // The cast throws if the view's params are not LinearLayout.LayoutParams.
        val params = view.layoutParams as LinearLayout.LayoutParams
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT
        params.weight = 0f
        view.layoutParams = params
    }

    private fun setFrameWeight(view: View, weight: Float) {
        val params = view.layoutParams as LinearLayout.LayoutParams
        // A zero height lets the weight alone size the frame from the parent's spare space.
        params.height = 0
        params.weight = weight
        view.layoutParams = params
    }
}
