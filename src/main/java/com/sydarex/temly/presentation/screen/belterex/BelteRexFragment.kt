/*
 * Edits a CSV format. The fragment starts the BelteRexScope at construction and awaits it once the
 * view exists. It then fills the name and delimiter fields from the view model, wires each field
 * and button to a CsvOption posted to the presenter, and starts one observer coroutine per option.
 * User input leaves only as presenter events, while what the screen shows comes back through the
 * observers. The scope is cleared in onDestroy only when isRemovingSafely holds.
 */
package com.sydarex.temly.presentation.screen.belterex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.belterex.BelteRexPresenter
import app.belterex.BelteRexScope
import app.belterex.CsvOption
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.addTextChangeListener
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.isRemovingSafely
import kotlinx.coroutines.launch
import org.apache.commons.csv.QuoteMode

/**
 * The CSV format editor: the format's name and options, each change posted to the presenter.
 */
class BelteRexFragment : BaseFragment() {
    /**
     * Started at construction, ahead of onViewCreated, which awaits this same scope.
     */
    init {
        BelteRexScope.initializeAsync()
    }

    /**
     * Null until the scope arrives. post drops any event made before then.
     */
    var presenter: BelteRexPresenter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_belterex, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All setup waits here for the scope. A null scope ends the coroutine and leaves every
        // field and button unwired.
        scope!!.launch {
            val diScope = BelteRexScope.awaitScope() ?: return@launch
            val viewModel = diScope.viewModel
            presenter = diScope.presenter
            setupTexts(viewModel)
            setupButtons()
            observe(viewModel)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared scope is cleared only when isRemovingSafely holds, and is left in place
        // otherwise.
        if (isRemovingSafely) BelteRexScope.clear()
    }

    private fun setupTexts(viewModel: BelteRexViewModel) {
        val view = requireView()
        view.findViewById<EditText>(R.id.belteRexNameEditText).apply {
            setText(viewModel.formatName())
            addTextChangeListener { post(CsvOption.FormatNameOption(it)) }
        }
        view.findViewById<EditText>(R.id.delimiterEditText).apply {
            // Only the name and delimiter fields are pre-filled here. The quote, escape, comment
            // and null-string fields are not set by this method.
            setText(viewModel.delimiter()?.toString())
            filters = arrayOf(AllowedCharacterFilter())
            // For example, typing the two characters backslash and t posts DelimiterOption with a
            // tab, typing ';' posts ';', and clearing the field posts null.
            addTextChangeListener { post(CsvOption.DelimiterOption(it.toOptionChar())) }
        }
        view.findViewById<EditText>(R.id.quoteCharacterEditText)
            .addTextChangeListener { post(CsvOption.QuoteCharOption(it.toOptionChar())) }
        view.findViewById<EditText>(R.id.escapeCharacterEditText)
            .addTextChangeListener { post(CsvOption.EscapeCharOption(it.toOptionChar())) }
        view.findViewById<EditText>(R.id.commentCharacterEditText)
            .addTextChangeListener { post(CsvOption.CommentMarkerOption(it.toOptionChar())) }
        view.findViewById<EditText>(R.id.nullStringEditText)
            .addTextChangeListener { post(CsvOption.NullStringOption(it.ifEmpty { null })) }
    }

    private fun setupButtons() {
        // The disabled buttons post options that turn the character off. Quote and escape have
        // their own options for this, while the comment marker uses a null character.
        onClick(R.id.disabledQuoteCharacterButton, CsvOption.UnquotedOption)
        onClick(R.id.disabledEscapeCharacterButton, CsvOption.NoEscapeOption)
        onClick(R.id.disabledCommentCharacterButton, CsvOption.CommentMarkerOption(null))
        onClick(R.id.allQuoteModeButton, CsvOption.QuoteModeOption(QuoteMode.ALL))
        onClick(R.id.allNonNullQuoteModeButton, CsvOption.QuoteModeOption(QuoteMode.ALL_NON_NULL))
        onClick(R.id.minimalQuoteModeButton, CsvOption.QuoteModeOption(QuoteMode.MINIMAL))
        onClick(R.id.nonNumericQuoteModeButton, CsvOption.QuoteModeOption(QuoteMode.NON_NUMERIC))
        onClick(R.id.noneQuoteModeButton, CsvOption.QuoteModeOption(QuoteMode.NONE))
        // Each onYesNo call binds a pair of buttons to one option, built with true for the yes
        // button and false for the no button.
        onYesNo(R.id.yesTrailingDelimiterButton, R.id.noTrailingDelimiterButton, CsvOption::TrailingDelimiterOption)
        onYesNo(R.id.yesIgnoreSurroundingSpacesButton, R.id.noIgnoreSurroundingSpacesButton, CsvOption::IgnoreSurroundingSpacesOption)
        onYesNo(R.id.yesTrimButton, R.id.noTrimButton, CsvOption::TrimOption)
        onYesNo(R.id.yesIgnoreEmptyLinesButton, R.id.noIgnoreEmptyLinesButton, CsvOption::IgnoreEmptyLinesOption)
        onYesNo(R.id.yesSkipHeaderRecordButton, R.id.noSkipHeaderRecordButton, CsvOption::SkipHeaderRecordOption)
        onYesNo(R.id.yesIgnoreHeaderNamesCaseButton, R.id.noIgnoreHeaderNamesCaseButton, CsvOption::IgnoreHeaderCaseOption)
        onYesNo(R.id.yesAllowDuplicateHeaderNamesButton, R.id.noAllowDuplicateHeaderNamesButton, CsvOption::AllowDuplicateHeadersOption)
        onYesNo(R.id.yesAllowMissingColumnNamesButton, R.id.noAllowMissingColumnNamesButton, CsvOption::AllowMissingColumnsOption)
        onYesNo(R.id.yesAutoFlushButton, R.id.noAutoFlushButton, CsvOption::AutoFlushOption)
    }

    private fun observe(viewModel: BelteRexViewModel) {
        val fragment = this
        // Each observer gets its own coroutine in the fragment scope, so all of them collect
        // independently. If the scope is null, every launch is skipped.
        scope?.launch { observeName(viewModel.nameCheckResults, fragment) }
        scope?.launch { observeTipVisibility(viewModel.tipVisible, fragment) }
        scope?.launch { observeErrorText(viewModel.errorMessage, fragment) }
        scope?.launch { observeTrailingDelimiter(viewModel.trailingDelimiter, fragment) }
        scope?.launch { observeQuoteCharacter(viewModel.quoteCharacter, fragment) }
        scope?.launch { observeQuoteMode(viewModel.quoteMode, fragment) }
        scope?.launch { observeEscapeCharacter(viewModel.escapeCharacter, fragment) }
        scope?.launch { observeNullString(viewModel.nullString, fragment) }
        // The class-based observers are built first, then invoked with the launching coroutine's
        // own scope.
        scope?.launch { IgnoreSurroundingSpacesObserver(viewModel.ignoreSurroundingSpaces, fragment)(this) }
        scope?.launch { TrimObserver(viewModel.trim, fragment)(this) }
        scope?.launch { IgnoreEmptyLinesObserver(viewModel.ignoreEmptyLines, fragment)(this) }
        scope?.launch { CommentCharacterObserver(viewModel.commentMarker, fragment)(this) }
        scope?.launch { SkipHeaderRecordObserver(viewModel.skipHeaderRecord, fragment)(this) }
        scope?.launch { observeHeaderRows(fragment, viewModel, viewModel.headerSize) }
        scope?.launch { IgnoreHeaderNamesCaseObserver(viewModel.ignoreHeaderCase, fragment)(this) }
        scope?.launch { AllowDuplicateHeaderNamesObserver(viewModel.allowDuplicateHeaderNames, fragment)(this) }
        scope?.launch { observeAllowMissingColumnNames(fragment, viewModel.allowMissingColumnNames) }
        scope?.launch { observeHeaderCommentRows(fragment, viewModel, viewModel.headerCommentsSize) }
        scope?.launch { observeAutoFlush(fragment, viewModel.autoFlush) }
    }

    private fun post(option: CsvOption) {
        presenter?.postEvent(option)
    }

    private fun onClick(id: Int, option: CsvOption) {
        // The option is built once, when the buttons are set up, and the same instance is posted
        // on every click.
        requireView().findViewById<View>(id).setOnClickListener { post(option) }
    }

    private fun onYesNo(yesId: Int, noId: Int, option: (Boolean) -> CsvOption) {
        onClick(yesId, option(true))
        onClick(noId, option(false))
    }

    /**
     * An empty field turns the option off; the allowed escapes stand for their characters.
     */
    private fun String.toOptionChar(): Char? = settings().characters[this] ?: singleOrNull()

    /**
     * Maps the escape text a user types to the control character it stands for. allowed is the set
     * of those texts.
     */
    class Settings(val characters: Map<String, Char>) {
        val allowed: Set<String> get() = characters.keys
    }

    companion object {
        /**
         * Three escapes map backslash-t, backslash-n and backslash-r to tab, newline and carriage
         * return. For example, "ab" matches no key and gives null, while ";" gives ';'.
         */
        private val settings = Settings(mapOf("\\t" to '\t', "\\n" to '\n', "\\r" to '\r'))

        fun settings() = settings
    }
}
