/*
 * Runs the export screen from the ExportScope's stage flow. The format list shows only while the
 * stage waits for a format. When the stage asks for a destination, the fragment opens one
 * create-document request per deck, in deck order. Each returned uri, or null on cancel, becomes a
 * FileCreationResult in files, indexed by files.size against flow.decks. After the last deck the
 * list is posted to the presenter as FilesCreated.
 */
package com.sydarex.temly.presentation.screen.cardsexport

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cards.export.ExportResult
import app.cards.export.ExportResult.FilesCreated.FileCreationResult
import app.cards.export.ExportScope
import app.cards.export.FileFormatAdapter
import app.cards.export.Stage
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.isRemovingSafely
import kotlinx.coroutines.launch

/**
 * Exports the flow's decks: the user picks a file format, then a file for each deck in turn.
 */
class CardsExportFragment : BaseFragment() {
    init {
        ExportScope.initializeAsync()
    }

    /**
     * Registered at construction, before the fragment starts, as registerForActivityResult
     * requires. Every picker result arrives in onFileCreated.
     */
    private val createDocument = registerForActivityResult(ActivityResultContracts.CreateDocument(), ::onFileCreated)
    /**
     * Holds one entry per deck answered so far. Its size is also the index of the next deck to ask
     * for.
     */
    private val files = mutableListOf<FileCreationResult>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_cards_export, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val stageTextView = view.findViewById<TextView>(R.id.exportStageTextView)
        val recycler = view.findViewById<RecyclerView>(R.id.fileFormatsRecycler)
        recycler.layoutManager = LinearLayoutManager(requireContext())
        scope!!.launch {
            val diScope = ExportScope.awaitScope() ?: return@launch
            val adapter = FileFormatAdapter { diScope.presenter.postEvent(ExportResult.FormatSelected(it)) }
            recycler.adapter = adapter
            diScope.viewModel.formats.observe { adapter.formats = it }
            diScope.viewModel.stage.observe { stage ->
                recycler.visibility = if (stage == Stage.WaitingForFileFormat) View.VISIBLE else View.GONE
                when (stage) {
                    Stage.WaitingForFileFormat -> stageTextView.setText(R.string.export_choose_format)
                    // Starts the chain only when nothing has been collected yet, so a repeated
                    // WaitingForDestination emission does not open a second picker partway
                    // through.
                    Stage.WaitingForDestination -> if (files.isEmpty()) askForNextFile()
                    Stage.Exporting -> stageTextView.setText(R.string.export_exporting)
                    is Stage.Finished -> stageTextView.text = getString(
                        R.string.export_finished,
                        stage.exportedDeckNames.joinToString(), stage.failedDeckNames.joinToString()
                    )
                }
            }
        }
    }

    private fun askForNextFile() {
        val flow = ExportScope.requireScope().flow
        // For example, with decks A and B and one file collected, files.size is 1, so B is asked
        // next. Its suggested name is the deck name plus the chosen format's extension, and a
        // format must already be set.
        val deck = flow.decks[files.size]
        createDocument.launch("${deck.name}.${flow.fileFormat!!.extension}")
    }

    private fun onFileCreated(uri: Uri?) {
        val flow = ExportScope.requireScope().flow
        val deckName = flow.decks[files.size].name
        // A cancelled picker gives a null uri and so a null stream. The deck is still counted, so
        // the sequence moves on to the next deck.
        files += FileCreationResult(deckName, uri?.let { requireContext().contentResolver.openOutputStream(it) })
        if (files.size < flow.decks.size) {
            askForNextFile()
        } else {
            // toList passes the presenter a snapshot of the results collected so far.
            ExportScope.requireScope().presenter.postEvent(ExportResult.FilesCreated(files.toList()))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared scope is cleared only when isRemovingSafely holds.
        if (isRemovingSafely) ExportScope.clear()
    }
}
