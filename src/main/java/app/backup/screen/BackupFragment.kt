/*
 * Hosts the backup screen's four buttons and forwards their clicks to the event handler of the
 * shared BackupScope. Creating the fragment starts the scope loading, and a coroutine fetches the
 * handler once the view exists. On destroy, the scope is cleared only when isRemovingSafely is
 * true.
 */
package app.backup.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.isRemovingSafely
import kotlinx.android.synthetic.main.fragment_backup.*
import kotlinx.coroutines.launch

class BackupFragment : BaseFragment(){

    init {
        BackupScope.initializeAsync()
    }

    /**
     * Stays null until awaitScope delivers a scope, or for good if it delivers null; until then
     * the safe calls drop every click.
     */
    private var router: BackupEventHandler? = null

    private fun bindButtons(){

        // The synthetic button references work only after inflation, which is why bindButtons runs
        // from onViewCreated.
        backButton.setOnClickListener(::handleBack)
        helpButton.setOnClickListener(::handleHelp)
        importButton.setOnClickListener(::handleImport)
        exportButton.setOnClickListener(::handleExport)
    }

    private fun handleBack(view: View){
        requireActivity().onBackPressed()
    }

    private fun handleHelp(view: View){
        router?.postEvent(BackupEvent.HelpClicked)
    }

    private fun handleImport(view: View){
        router?.postEvent(BackupEvent.ImportClicked)
    }

    private fun handleExport(view: View){
        router?.postEvent(BackupEvent.ExportClicked)
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_backup, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        if(isRemovingSafely){
            BackupScope.clear()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindButtons()

        // scope must already be non-null here, or the !! throws.
        scope!!.launch{
            router = BackupScope.awaitScope()?.eventHandler ?: return@launch
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
