/*
 * One editor page for the card whose id is in the fragment's arguments. When RalreTecScope is
 * ready, it makes a view model and a presenter for that id, fills the two fields once, then posts
 * each edit to the presenter and shows the card's label, if any. The presenter belongs to the
 * view: it is disposed and dropped in onDestroyView, and the next onViewCreated makes a new one.
 * The paste buttons work without the scope.
 */
package com.sydarex.temly.presentation.screen.ralretec.qaeditor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import app.ralretec.scope.RalreTecScope
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.screen.ralretec.EditableCardLabel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import ralretec.EditTextPasteHelper
import ralretec.EditorEvent
import ralretec.QuitRalreTecPresenter

/**
 * One page of the cards editor: the question and answer of one card. Typed text goes to the
 * editor through the page's presenter, which keeps it only while this card is the current one.
 */
class QAEditorFragment : BaseFragment() {

    /**
     * requireArguments throws if the fragment was made without arguments; a bundle without the key
     * gives 0.
     */
    private val cardId: Long get() = requireArguments().getLong(ARG_CARD_ID)

    private var presenter: QuitRalreTecPresenter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_qa_editor, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val questionEditText = view.findViewById<EditText>(R.id.questionEditText)
        val answerEditText = view.findViewById<EditText>(R.id.answerEditText)
        view.findViewById<View>(R.id.pasteQuestionButton)
            .setOnClickListener { EditTextPasteHelper.pasteFromClipboard(questionEditText) }
        view.findViewById<View>(R.id.pasteAnswerButton)
            .setOnClickListener { EditTextPasteHelper.pasteFromClipboard(answerEditText) }
        scope!!.launch {
            val ralreTecScope = RalreTecScope.awaitScope() ?: return@launch
            val viewModel = ralreTecScope.createQAEditorViewModel(cardId)
            val presenter = ralreTecScope.createQAEditorPresenter(cardId)
            this@QAEditorFragment.presenter = presenter
            // The fields start from the card's edited text; after that the fields lead, so text
            // typed meanwhile is never overwritten by an older value.
            questionEditText.setText(viewModel.getQuestion().first())
            answerEditText.setText(viewModel.getAnswer().first())
            // The listeners are added after both setText calls, so filling the fields is not
            // posted as an edit.
            questionEditText.doAfterTextChanged { presenter.postEvent(EditorEvent.TextChanged(it.toString())) }
            answerEditText.doAfterTextChanged { presenter.postEvent(EditorEvent.TextSubmitted(it.toString())) }
            val labelTextView = view.findViewById<TextView>(R.id.cardLabelTextView)
            // A null label hides the text view; otherwise it shows the label's string.
            viewModel.getLabel().observe { label ->
                labelTextView.visibility = if (label == null) View.GONE else View.VISIBLE
                labelTextView.text = label?.let { getString(it.textRes) }
            }
        }
    }

    /**
     * The when covers all five labels, so a new label will not compile until it gets a string
     * here.
     */
    private val EditableCardLabel.textRes: Int
        get() = when (this) {
            EditableCardLabel.NEW -> R.string.card_label_new
            EditableCardLabel.DUPLICATED -> R.string.card_label_duplicated
            EditableCardLabel.CURRENT_IN_EXERCISE -> R.string.card_label_current_in_exercise
            EditableCardLabel.CURRENT_IN_PLAYER -> R.string.card_label_current_in_player
            EditableCardLabel.FOUND -> R.string.card_label_found
        }

    override fun onDestroyView() {
        // Disposed here because each view makes its own presenter in onViewCreated.
        presenter?.dispose()
        presenter = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_CARD_ID = "cardId"

        /**
         * Stores the id under ARG_CARD_ID, which cardId reads back.
         */
        fun newInstance(questionId: Long) = QAEditorFragment().apply {
            arguments = bundleOf(ARG_CARD_ID to questionId)
        }
    }
}
