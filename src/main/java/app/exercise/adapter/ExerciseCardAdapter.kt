/*
 * A RecyclerView adapter in which each page binds a view model picked by the card's type (off,
 * manual, quiz variants or typed entry). Bind first resets every view to hidden. It then launches
 * a coroutine in the adapter's scope for each of the model's flows, and these coroutines write
 * into the holder's views. Their jobs are kept per holder and cancelled on the next bind or on
 * recycling, so a reused page follows only its current card. Clicks and typing do not carry the
 * card; they post QuitSheetAction events to whatever store listener returns at that moment.
 */
package app.exercise.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.core.presenter.BaseStore
import app.exercise.card.event.CardState
import app.exercise.question.card.model.QuizCard
import app.quiz.hint.CardFlow
import app.quiz.hint.EntryFlow
import app.quiz.hint.Exercise.ExerciseAction
import app.quiz.hint.ExerciseCard
import app.quiz.hint.ManualCard
import app.quiz.hint.OffCard
import com.google.android.material.button.MaterialButton
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.addTextChangeListener
import com.sydarex.temly.presentation.common.customview.TextViewWithObservableSelection
import com.sydarex.temly.presentation.screen.exercise.exercisecard.CardLabel
import com.sydarex.temly.presentation.screen.exercise.exercisecard.entry.EntryTestExerciseCardViewModel
import com.sydarex.temly.presentation.screen.exercise.exercisecard.manual.ManualTestExerciseCardViewModel
import com.sydarex.temly.presentation.screen.exercise.exercisecard.off.OffTestExerciseCardViewModel
import com.sydarex.temly.presentation.screen.exercise.exercisecard.quiz.QuizTestExerciseCardViewModel
import com.sydarex.temly.presentation.screen.exercise.exercisecard.quiz.VariantStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * The pages of the exercise: one per exercise card, shown by the view model of the card's test
 * method. Answers and typing go to listener, the exercise screen's store.
 */
class ExerciseCardAdapter(
    private val scope: CoroutineScope,
    private val listener: () -> BaseStore<QuitSheetAction, *>?,
) : RecyclerView.Adapter<ExerciseCardAdapter.ViewHolder>() {

    /**
     * Replaced whole by submitList; there is no diffing of old against new.
     */
    private var items: List<ExerciseCard> = emptyList()

    fun submitList(list: List<ExerciseCard>) {
        items = list
        // Rebinds every visible page, so each one cancels and restarts all of its flow
        // collections.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_exercise_card, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position])

    /**
     * Stops the recycled page's collections, so flows of a card no longer shown stop writing into
     * reused views.
     */
    override fun onViewRecycled(holder: ViewHolder) = holder.unbind()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val label: TextView = itemView.findViewById(R.id.cardLabelTextView)
        private val question: TextView = itemView.findViewById(R.id.questionTextView)
        private val hint: TextView = itemView.findViewById(R.id.hintTextView)
        private val wrongAnswer: TextView = itemView.findViewById(R.id.wrongAnswerTextView)
        private val answer: TextView = itemView.findViewById(R.id.answerTextView)
        private val showAnswerButton: Button = itemView.findViewById(R.id.showAnswerButton)
        private val rememberButton: Button = itemView.findViewById(R.id.rememberButton)
        private val notRememberButton: Button = itemView.findViewById(R.id.notRememberButton)
        private val variants: LinearLayout = itemView.findViewById(R.id.variantsLayout)
        private val answerEditText: EditText = itemView.findViewById(R.id.answerEditText)
        private val checkButton: Button = itemView.findViewById(R.id.checkButton)
        // Every job launched for the bound card, including one per quiz variant button; unbind
        // cancels and empties the list.
        private val jobs = mutableListOf<Job>()
        // Read once when the holder is built, before any mark call changes a tint. It is then the
        // plain colour restored on the remember buttons and on every variant button.
        private val buttonTint = rememberButton.backgroundTintList

        // Listeners are set once per holder, not per bind. The actions they post name no card, so
        // the store applies them to its own current card.
        init {
            showAnswerButton.setOnClickListener { post(QuitSheetAction.Answer(ExerciseAction.Skipped)) }
            rememberButton.setOnClickListener { post(QuitSheetAction.Answer(ExerciseAction.Correct)) }
            notRememberButton.setOnClickListener { post(QuitSheetAction.Answer(ExerciseAction.Incorrect)) }
            checkButton.setOnClickListener { post(QuitSheetAction.Answer(ExerciseAction.Submit)) }
            // Fires on each edit of the answer field and posts the field's current text.
            answerEditText.addTextChangeListener { post(QuitSheetAction.Type(it)) }
            (hint as TextViewWithObservableSelection).onSelectionChangedListener = { start, end -> post(QuitSheetAction.SelectHintRange(start, end)) }
        }

        // listener is called on every post, so the store is looked up when the click happens;
        // while it returns null the action is dropped.
        private fun post(action: QuitSheetAction) {
            listener()?.postEvent(action)
        }

        private fun <T> collect(flow: Flow<T>, onEach: (T) -> Unit) {
            // Launched in the adapter's scope rather than a per-page one; the job is kept so
            // unbind can stop it.
            jobs += scope.launch { flow.collect { onEach(it) } }
        }

        fun unbind() {
            jobs.forEach { it.cancel() }
            jobs.clear()
        }

        fun bind(card: ExerciseCard) {
            // Without this, the previous card's collectors would keep writing into these views
            // alongside the new card's.
            unbind()
            // Holders are shared across card types, so everything any branch may show is reset
            // here. Each branch then turns on only its own views.
            variants.removeAllViews()
            showAnswerButton.visibility = View.GONE
            hint.visibility = View.GONE
            wrongAnswer.visibility = View.GONE
            answerEditText.visibility = View.GONE
            checkButton.visibility = View.GONE
            // A page rebound to another method's card (the variants hint) keeps no manual buttons.
            rememberButton.visibility = View.GONE
            notRememberButton.visibility = View.GONE
            when (card) {
                is OffCard -> OffTestExerciseCardViewModel(card).let { model ->
                    collect(model.cardState) { showCardState(it, showAnswerButton) }
                    collect(model.questionDisplayed, ::showQuestion)
                    collect(model.label, ::showLabel)
                }
                is ManualCard -> ManualTestExerciseCardViewModel(card).let { model ->
                    collect(model.cardContent) { showCardState(it, null) }
                    // Only manual cards get the remember buttons, and they are shown before any
                    // state arrives.
                    rememberButton.visibility = View.VISIBLE
                    notRememberButton.visibility = View.VISIBLE
                    collect(model.questionDisplayed, ::showQuestion)
                    // The chosen answer's button takes its colour.
                    collect(model.answerCorrect) { isCorrect ->
                        mark(rememberButton, if (isCorrect == true) R.color.answer_correct else null)
                        mark(notRememberButton, if (isCorrect == false) R.color.answer_wrong else null)
                    }
                    collect(model.cardLabel, ::showLabel)
                }
                is CardFlow -> QuizTestExerciseCardViewModel(card).let { model ->
                    collect(model.question) { content ->
                        question.text = content.question
                        // Each question emission rebuilds all variant buttons from scratch.
                        variants.removeAllViews()
                        content.variants.forEachIndexed { index, text ->
                            variants.addView(MaterialButton(itemView.context).apply {
                                // A null variant text shows as an empty button.
                                this.text = text ?: ""
                                // The variant's position in the list is what gets posted, as
                                // Typed(index).
                                setOnClickListener { post(QuitSheetAction.Answer(ExerciseAction.Typed(index))) }
                                // Registered inside apply, so each button follows the status flow
                                // of its own index; the job goes into jobs like the others.
                                collect(model.variantStatus(index)) { mark(this, variantColor(it)) }
                            })
                        }
                    }
                    collect(model.isAnswered) { isAnswered ->
                        answer.visibility = if (isAnswered) View.VISIBLE else View.GONE
                        // Shows the side that was not asked. For an inverted card the question
                        // text is the answer, so card.question is shown.
                        answer.text = if (card.base.isInverted) card.base.card.question else card.base.card.answer
                        // Disables every variant button once the card is answered and enables them
                        // again if isAnswered turns false.
                        for (i in 0 until variants.childCount) variants.getChildAt(i).isEnabled = !isAnswered
                    }
                    collect(model.isQuestionDisplayed, ::showQuestion)
                    collect(model.label, ::showLabel)
                }
                is EntryFlow -> EntryTestExerciseCardViewModel(card).let { model ->
                    collect(model.promptState, ::showQuizCard)
                    collect(model.isAnswerPending) { isPending ->
                        answerEditText.visibility = if (isPending) View.VISIBLE else View.GONE
                        checkButton.visibility = if (isPending) View.VISIBLE else View.GONE
                    }
                    collect(model.isQuestionDisplayed, ::showQuestion)
                    collect(model.label, ::showLabel)
                }
            }
        }

        // answerButton is the show-answer button for off cards and null for manual ones. Hint and
        // answer are hidden on each state, so only the current state's parts show; an answered
        // card hides the button again.
        private fun showCardState(state: CardState, answerButton: Button?) {
            hint.visibility = View.GONE
            answer.visibility = View.GONE
            answerButton?.visibility = View.VISIBLE
            when (state) {
                is CardState.UnansweredCard -> question.text = state.question
                is CardState.UnansweredCardWithHint -> {
                    question.text = state.question
                    hint.text = state.hint
                    hint.visibility = View.VISIBLE
                }
                is CardState.AnsweredCard -> {
                    question.text = state.question
                    answer.text = state.answer
                    answer.visibility = View.VISIBLE
                    answerButton?.visibility = View.GONE
                }
            }
        }

        // Also hides wrongAnswer each time, so a wrong answer from an earlier state does not
        // linger. It shows only when the answered state carries one.
        private fun showQuizCard(state: QuizCard) {
            hint.visibility = View.GONE
            answer.visibility = View.GONE
            wrongAnswer.visibility = View.GONE
            when (state) {
                is QuizCard.UnansweredCard -> question.text = state.question
                is QuizCard.UnansweredCardWithHint -> {
                    question.text = state.question
                    hint.text = state.hint
                    hint.visibility = View.VISIBLE
                }
                is QuizCard.AnsweredCard -> {
                    question.text = state.question
                    answer.text = state.correctAnswer
                    answer.visibility = View.VISIBLE
                    state.wrongAnswer?.let {
                        wrongAnswer.text = it
                        wrongAnswer.visibility = View.VISIBLE
                    }
                }
            }
        }

        // As in the player, a hidden question keeps its place.
        private fun showQuestion(isDisplayed: Boolean) {
            question.visibility = if (isDisplayed) View.VISIBLE else View.INVISIBLE
        }

        // A button in the colour of its answer, or in its own colour while there is none.
        private fun mark(button: Button, color: Int?) {
            button.backgroundTintList = color?.let { ContextCompat.getColorStateList(itemView.context, it) } ?: buttonTint
        }

        // WaitingForAnswer maps to null, which mark turns back into the plain tint.
        private fun variantColor(status: VariantStatus): Int? = when (status) {
            VariantStatus.Correct -> R.color.answer_correct
            VariantStatus.Wrong -> R.color.answer_wrong
            VariantStatus.CorrectButNotSelected -> R.color.answer_correct_not_selected
            VariantStatus.WrongButNotSelected -> R.color.answer_wrong_not_selected
            VariantStatus.WaitingForAnswer -> null
        }

        private fun showLabel(cardLabel: CardLabel?) {
            // The text is set even while the label is hidden. Any label other than Learned, null
            // included, gets the expired string.
            label.visibility = if (cardLabel == null) View.GONE else View.VISIBLE
            label.setText(
                when (cardLabel) {
                    CardLabel.Learned -> R.string.card_label_learned
                    else -> R.string.card_label_expired
                }
            )
        }
    }
}
