/*
 * Shows one import file's source page, chosen by the id in its arguments. Once the SelriVanScope
 * is ready, it builds a text view model and a format view model for that id and binds their
 * observed values to the views. Choosing a charset or a format hides its list and posts the choice
 * to a view model of the import scope. The fragment also implements ImportProgress by reading and
 * setting the ScrollView's position as a fraction.
 */
package com.sydarex.temly.presentation.screen.selrivan.cardsfile.sourcetext

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.belterex.BelteRexScope
import app.bootstrap.AppContainer
import app.selrivan.CharsetAdapter
import app.selrivan.SelriVanScope
import app.selrivan.state.ImportProgress
import app.selrivan.state.errors.charsetDisplayName
import app.text.errors.EncodingEvent
import com.sydarex.temly.R
import com.sydarex.temly.domain.interactor.selrivan.BelteRexEditor
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.screen.belterex.BelteRexScreenState
import kotlinx.coroutines.launch

/**
 * The source text page: the file's text, its parse errors by line, the charset and the file
 * format it is read with.
 */
class ImportedTextEditorFragment : BaseFragment(), ImportProgress {

    /**
     * Looked up on every use; requireView() throws if the fragment has no view at that moment.
     */
    private val scrollView get() = requireView().findViewById<ScrollView>(R.id.scrollView)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_imported_text_editor, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Written by newInstance; a fragment created without it has no arguments, and
        // requireArguments() throws.
        val importId = requireArguments().getLong(ARG_ID_KEY)
        scope!!.launch {
            // If the scope never becomes available, nothing below runs and the page keeps its bare
            // layout.
            val importScope = SelriVanScope.awaitScope() ?: return@launch
            val viewModel = importScope.createImportedTextEditorViewModel(importId)
            val formatViewModel = importScope.createFileFormatViewModel(importId)

            // Picking a charset hides the list first, then posts SetEncoding to the charset
            // selection view model.
            val charsetAdapter = CharsetAdapter { charset ->
                view.findViewById<View>(R.id.charsetRecycler).isVisible = false
                importScope.charsetSelectionViewModel.postEvent(EncodingEvent.SetEncoding(charset))
            }
            view.findViewById<RecyclerView>(R.id.charsetRecycler).adapter = charsetAdapter
            toggleOnClick(R.id.charsetButton, R.id.charsetRecycler)
            toggleOnClick(R.id.fileFormatButton, R.id.formatsContainer)

            viewModel.text.observe { view.findViewById<TextView>(R.id.sourceTextView).text = it }
            viewModel.charsets.observe { charsetAdapter.items = it }
            viewModel.charsetRef.observe {
                view.findViewById<TextView>(R.id.charsetButton).text = it.charsetDisplayName
            }
            // The container is rebuilt on each emission, so old error rows never stay. Line
            // numbers are 0-based in the block, so lines [0, 4] show as "1, 5", joined with the
            // default ", ".
            viewModel.errors.observe { blocks ->
                val container = view.findViewById<LinearLayout>(R.id.errorBlocksContainer)
                container.removeAllViews()
                for (block in blocks) {
                    container.addView(TextView(requireContext()).apply {
                        text = getString(
                            R.string.error_block_in_file_import,
                            block.lines.joinToString { (it + 1).toString() },
                            block.errorMessage
                        )
                    })
                }
            }
            formatViewModel.formatDisplayName.observe {
                view.findViewById<TextView>(R.id.fileFormatButton).text = it
            }
            // Each emission replaces all rows. A row's click hides the list and posts that format
            // to deckSelectionViewModel.
            formatViewModel.formatItems.observe { items ->
                val container = view.findViewById<LinearLayout>(R.id.formatsContainer)
                container.removeAllViews()
                for (item in items) {
                    container.addView(TextView(requireContext()).apply {
                        text = item.format.name
                        isSelected = item.isSelected
                        setOnClickListener {
                            container.isVisible = false
                            importScope.deckSelectionViewModel.postEvent(item.format)
                        }
                    })
                }
            }
            view.findViewById<View>(R.id.newFormatButton).setOnClickListener {
                openNewFormat(importScope)
            }
        }
    }

    /**
     * A new custom format starts as a copy of the file's CSV format, is read with at once and is
     * edited in the format editor.
     */
    private fun openNewFormat(importScope: SelriVanScope) {
        // The format is built and posted inside the block given to navigateTo, not before it. The
        // block's last expression is the new editor scope with the CreateFormat purpose and the
        // tip shown.
        val container = AppContainer.getInstance()
        container.navigator.navigateTo {
            val format = BelteRexEditor.newFormat(
                importScope.cardsImporter.currentFile().format,
                container.cardDefaults
            )
            importScope.deckSelectionViewModel.postEvent(format)
            BelteRexScope.newScope(
                BelteRexEditor.EditorState.of(format),
                BelteRexScreenState(BelteRexScreenState.Purpose.CreateFormat, isTipVisible = true)
            )
        }
    }

    /**
     * The target is looked up at click time, so each click flips its visibility between shown and
     * gone.
     */
    private fun toggleOnClick(buttonId: Int, targetId: Int) {
        requireView().findViewById<View>(buttonId).setOnClickListener {
            val target = requireView().findViewById<View>(targetId)
            target.isVisible = !target.isVisible
        }
    }

    // Scroll position of the text as a fraction of its scrollable range.
    override var progress: Float
        get() {
            // Content height minus viewport height. For example, text 3000 px tall in a 1000 px
            // view with scrollY 500 gives 500 / 2000 = 0.25. When the text fits, the range is 0 or
            // less and progress is 0, which avoids dividing by zero.
            val range = scrollView.getChildAt(0).height - scrollView.height
            return if (range > 0) scrollView.scrollY.toFloat() / range else 0f
        }
        set(value) {
            // Inverse of the getter: with a range of 2000 and a value of 0.5, the view scrolls to
            // y 1000.
            val range = scrollView.getChildAt(0).height - scrollView.height
            scrollView.scrollTo(0, (range * value).toInt())
        }

    companion object {
        private const val ARG_ID_KEY = "ARG_ID"

        /**
         * Bundle(1) is sized for the single id it holds.
         */
        fun newInstance(importId: Long) = ImportedTextEditorFragment().apply {
            arguments = Bundle(1).apply { putLong(ARG_ID_KEY, importId) }
        }
    }
}
