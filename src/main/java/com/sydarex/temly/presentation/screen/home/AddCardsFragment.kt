/*
 * Forwards the two button clicks as file-import events to the file-import view model. It shows a
 * long toast naming unreadable files when that view model sends an ImportedFileNames command. The
 * view model is reached by awaiting FileImportDiScope; when that yields null, the safe calls skip
 * both posting and collecting.
 */
package com.sydarex.temly.presentation.screen.home

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.home.fileimport.FileImportDiScope
import app.home.fileimport.FileImportEvent
import app.home.fileimport.FileImportViewModel
import com.sydarex.temly.R
import kotlinx.coroutines.launch

/**
 * The home's add-cards part: a new deck (the deck name dialog, then the cards editor) or the help
 * article on importing cards from a file.
 */
class AddCardsFragment : Fragment(R.layout.fragment_add_cards) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.addDeckButton).setOnClickListener { post(FileImportEvent.BackEvent) }
        view.findViewById<View>(R.id.importFileButton).setOnClickListener { post(FileImportEvent.CancelEvent) }
        viewLifecycleOwner.lifecycleScope.launch {
            // Only ImportedFileNames commands show anything. A null file name becomes the
            // unnamed-file text, and the names are joined with ", ".
            FileImportDiScope.awaitScope()?.fileImportViewModel?.commands?.collect { command ->
                if (command !is FileImportViewModel.FileImportState.ImportedFileNames) return@collect
                val names = command.fileNames.map { it ?: getString(R.string.add_cards_unnamed_file) }
                Toast.makeText(requireContext(), getString(R.string.add_cards_unreadable_files, names.joinToString()), Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun post(event: FileImportEvent) {
        // Runs in the fragment's scope rather than the view's, so a pending post is not cancelled
        // when only the view goes away.
        lifecycleScope.launch {
            FileImportDiScope.awaitScope()?.fileImportViewModel?.postEvent(event)
        }
    }
}
