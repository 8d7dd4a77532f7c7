/*
 * Shows the deck's pronunciation settings as two language lists and three switches, and turns each
 * tap into a LanguageState event posted to the PronunciationController. The scope is requested as
 * soon as the fragment is constructed. onViewCreated wires the views at once but fills them only
 * after awaitScope returns, from values the view model observes. Until then, controller is null
 * and taps post nothing. The scope is cleared in onDestroy only when isRemovingSafely holds.
 */
package com.sydarex.temly.presentation.screen.pronunciation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioButton
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.pronunciation.language.DisplayedLanguage
import app.pronunciation.language.LanguageState
import app.pronunciation.language.PronunciationController
import app.pronunciation.language.PronunciationScope
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.isRemovingSafely
import com.sydarex.temly.presentation.screen.soldatro.decksettings.showTip
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * The deck's pronunciation: question and answer languages (favourites first), speaking them by
 * themselves and speaking text in brackets.
 */
class PronunciationFragment : BaseFragment() {
    init {
        // Runs on construction, so loading overlaps view creation, and awaitScope in onViewCreated
        // picks up the result.
        PronunciationScope.initializeAsync()
    }

    private var controller: PronunciationController? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_pronunciation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.backButton).setOnClickListener { requireActivity().onBackPressed() }
        // Both lists share one favourite handler but post different events on selection: Selected
        // for the question list and Chosen for the answer list.
        val questionLanguages = LanguageAdapter({ controller?.postEvent(LanguageState.Selected(it)) }, ::onFavoriteClicked)
        val answerLanguages = LanguageAdapter({ controller?.postEvent(LanguageState.Chosen(it)) }, ::onFavoriteClicked)
        view.findViewById<RecyclerView>(R.id.questionLanguageRecyclerView).adapter = questionLanguages
        view.findViewById<RecyclerView>(R.id.answerLanguageRecyclerView).adapter = answerLanguages
        val questionAutoSpeaking = view.findViewById<CompoundButton>(R.id.questionAutoSpeakingSwitch)
        val answerAutoSpeaking = view.findViewById<CompoundButton>(R.id.answerAutoSpeakingSwitch)
        val speakTextInBrackets = view.findViewById<CompoundButton>(R.id.speakTextInBracketsSwitch)
        // A click toggles the switch by itself; the observers below then set it from the model's
        // value.
        questionAutoSpeaking.setOnClickListener { controller?.postEvent(LanguageState.Idle) }
        answerAutoSpeaking.setOnClickListener { controller?.postEvent(LanguageState.Loading) }
        speakTextInBrackets.setOnClickListener { controller?.postEvent(LanguageState.Refreshing) }
        scope!!.launch {
            // A null scope ends the coroutine, leaving both lists empty and the switches unset.
            val diScope = PronunciationScope.awaitScope() ?: return@launch
            controller = diScope.controller
            val viewModel = diScope.viewModel
            // The callback passed to showTip posts LanguageState.Empty.
            viewModel.tip.observe { view.showTip(it) { controller?.postEvent(LanguageState.Empty) } }
            // submitList runs the new list through Diff, which matches rows by language and
            // redraws those whose contents changed.
            viewModel.questionLanguageOptions.observe(questionLanguages::submitList)
            viewModel.answerLanguageOptions.observe(answerLanguages::submitList)
            viewModel.questionAutoSpeaking.observe(questionAutoSpeaking::setChecked)
            viewModel.answerAutoSpeaking.observe(answerAutoSpeaking::setChecked)
            viewModel.speakTextInBrackets.observe(speakTextInBrackets::setChecked)
        }
    }

    private fun onFavoriteClicked(language: DisplayedLanguage) {
        // A row without a language posts no favourite event.
        val locale = language.language ?: return
        // A favourite posts Closed; isFavorite false or null posts Opened; both carry the locale.
        controller?.postEvent(if (language.isFavorite == true) LanguageState.Closed(locale) else LanguageState.Opened(locale))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared only when isRemovingSafely holds; otherwise the scope stays for the next
        // awaitScope.
        if (isRemovingSafely) PronunciationScope.clear()
    }

    /**
     * The language choices; the first, without a language, has no favourite mark.
     */
    private class LanguageAdapter(
        private val onSelected: (Locale?) -> Unit,
        private val onFavoriteClicked: (DisplayedLanguage) -> Unit,
    ) : ListAdapter<DisplayedLanguage?, RecyclerView.ViewHolder>(Diff) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_pronunciation_language, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = getItem(position) ?: return
            val button = holder.itemView.findViewById<RadioButton>(R.id.languageRadioButton)
            // A null language shows the pronunciation_no_language string instead of a display
            // name.
            button.text = item.language?.displayName ?: holder.itemView.context.getString(R.string.pronunciation_no_language)
            button.isChecked = item.isSelected
            // Listeners are set again on every bind, so a recycled row reports its current item.
            button.setOnClickListener { onSelected(item.language) }
            val favorite = holder.itemView.findViewById<CheckBox>(R.id.favoriteCheckBox)
            // A null isFavorite hides the checkbox but keeps its space; false and true both show
            // it, checked only for true.
            favorite.visibility = if (item.isFavorite == null) View.INVISIBLE else View.VISIBLE
            favorite.isChecked = item.isFavorite == true
            favorite.setOnClickListener { onFavoriteClicked(item) }
        }

        private object Diff : DiffUtil.ItemCallback<DisplayedLanguage?>() {
            /**
             * Rows count as the same when their languages are equal, so a row keeps its place when
             * only its selection or favourite mark changes; contents are compared with equals.
             */
            override fun areItemsTheSame(oldItem: DisplayedLanguage, newItem: DisplayedLanguage) =
                oldItem.language == newItem.language
            override fun areContentsTheSame(oldItem: DisplayedLanguage, newItem: DisplayedLanguage) = oldItem == newItem
        }
    }
}
