/*
 * Lets the user pick a document, opens it as an input stream and posts it in a StartImport event
 * to the shared ImportScope's presenter, then writes each import stage from that scope's state
 * flow into a text view. The fragment starts building ImportScope when it is constructed, awaits
 * it in onViewCreated, requires it in the pick callback, and clears it in onDestroy.
 */
package c.d.a.f.b.b.importer

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import app.mobile.client.data.backup.Backupper
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.isRemovingSafely
import kotlinx.coroutines.launch

/**
 * Asks for the backup file to restore, then shows the import's stages.
 */
class BackupImportFragment : BaseFragment() {
    /**
     * Starts building the scope at construction, so it is already under way when onViewCreated
     * awaits it and when onBackupChosen requires it.
     */
    init {
        ImportScope.initializeAsync()
    }

    /**
     * The Activity Result API needs the launcher registered before the fragment is created, so it
     * is a field initializer.
     */
    private val openDocument = registerForActivityResult(ActivityResultContracts.OpenDocument(), ::onBackupChosen)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_backup_progress, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only on first creation; a recreated fragment relies on the picker it already launched.
        if (savedInstanceState == null) openDocument.launch(arrayOf("*/*"))
        scope!!.launch {
            // A null scope ends the observation without showing any stage.
            val diScope = ImportScope.awaitScope() ?: return@launch
            diScope.getStateFlow().getStateFlow().observe { stage ->
                view.findViewById<TextView>(R.id.backupStageTextView).text = when (stage) {
                    ImportState.ImportStage.Idle -> ""
                    ImportState.ImportStage.Importing -> getString(R.string.backup_in_progress)
                    is ImportState.ImportStage.Finished -> when (val result = stage.result) {
                        Backupper.BackupResult.Success -> getString(R.string.backup_restored)
                        is Backupper.BackupResult.Failure -> getString(R.string.backup_failed, result.exception.message)
                    }
                }
            }
        }
    }

    private fun onBackupChosen(uri: Uri?) {
        if (uri == null) {
            // A null uri means the picker closed without a choice, so the screen is left.
            requireActivity().onBackPressed()
            return
        }
        // If the stream can't be opened, nothing is posted and the stage stays as it was.
        val inputStream = requireContext().contentResolver.openInputStream(uri) ?: return
        ImportScope.requireScope().getPresenter().postEvent(ImportEvent.StartImport(inputStream))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears only when isRemovingSafely holds; otherwise the scope is left for a later
        // instance to await.
        if (isRemovingSafely) ImportScope.clear()
    }
}
