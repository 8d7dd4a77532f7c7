/*
 * Screen of a backup export. On first creation it opens the system document picker. When a URI
 * comes back, it opens an output stream there and posts StartExport to the export scope's
 * presenter. Meanwhile it waits for that scope and shows each stage of its state as text: blank,
 * in progress, saved with the file name, or failed with the exception message.
 */
package c.d.a.f.b.b.export

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.isRemovingSafely
import kotlinx.coroutines.launch

/**
 * Asks where to save the backup, then shows the export's stages.
 */
class BackupExportFragment : BaseFragment() {
    init {
        // Starts the scope at construction, so it can get ready while the picker is open.
        // onViewCreated awaits it.
        ExportScope.initializeAsync()
    }

    /**
     * Registered as a field, before the fragment is created, as the activity result API requires.
     */
    private val createDocument = registerForActivityResult(ActivityResultContracts.CreateDocument(), ::onDestinationChosen)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_backup_progress, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Skipped after recreation, so the picker is not opened a second time. A pending result
        // still arrives through createDocument.
        if (savedInstanceState == null) createDocument.launch(FILE_NAME)
        scope!!.launch {
            // If awaitScope yields null, the coroutine ends without observing any stage.
            val diScope = ExportScope.awaitScope() ?: return@launch
            diScope.getStateFlow().getStateFlow().observe { stage ->
                view.findViewById<TextView>(R.id.backupStageTextView).text = when (stage) {
                    ExportState.ExportStage.Idle -> ""
                    ExportState.ExportStage.Exporting -> getString(R.string.backup_in_progress)
                    is ExportState.ExportStage.Finished -> when (val result = stage.result) {
                        is ExportState.ExportResult.Success -> getString(R.string.backup_saved, result.fileName)
                        is ExportState.ExportResult.Failure -> getString(R.string.backup_failed, result.exception.message)
                    }
                }
            }
        }
    }

    private fun onDestinationChosen(uri: Uri?) {
        if (uri == null) {
            // Cancelling the picker gives a null URI, and the screen is left without exporting.
            requireActivity().onBackPressed()
            return
        }
        // If no stream can be opened, no export starts and the screen stays as it is.
        val outputStream = requireContext().contentResolver.openOutputStream(uri) ?: return
        // FILE_NAME is used only when the URI has no last path segment.
        ExportScope.requireScope().getPresenter()
            .postEvent(ExportEvent.StartExport(outputStream, uri.lastPathSegment ?: FILE_NAME))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The export scope is cleared only when isRemovingSafely holds. Otherwise it outlives this
        // fragment instance.
        if (isRemovingSafely) ExportScope.clear()
    }

    private companion object {
        /**
         * Suggested to the picker as the document name, and used as the name when the URI gives
         * none.
         */
        const val FILE_NAME = "temly-backup.zip"
    }
}
