/*
 * Hosts a file-import screen whose state lives in a shared SelriVanScope, started when the
 * fragment is constructed and awaited once the view exists. After the scope is ready, the fragment
 * takes its controller and errors provider, shows the first file page, and collects controller
 * commands. Each command becomes a child fragment swap, a toast or a bottom sheet. While resumed,
 * back presses are sent to the controller as import actions.
 */
package com.sydarex.temly.presentation.screen.selrivan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.selrivan.SelriVanScope
import app.selrivan.ImportAction
import app.selrivan.ImportErrorsDialog
import app.selrivan.ImportErrorsProvider
import app.selrivan.QuitFileImportDialog
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.isRemovingSafely
import com.sydarex.temly.presentation.common.makeStatusBarTransparent
import com.sydarex.temly.presentation.common.mainactivity.MainActivity
import com.sydarex.temly.presentation.common.showToast
import com.sydarex.temly.presentation.screen.selrivan.SelriVanController.Command
import com.sydarex.temly.presentation.screen.selrivan.cardsfile.CardsFileFragment
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SelriVanFragment : BaseFragment() {

    init {
        // Starting setup at construction lets it run while the view is being inflated;
        // onViewCreated later awaits the result.
        SelriVanScope.initializeAsync()
    }

    private lateinit var viewModel: ImportErrorsProvider
    private var controller: SelriVanController? = null

    /**
     * Returning true consumes the back press even before the controller is set, in which case
     * nothing is posted.
     */
    private val backPressedCallback = MainActivity.BackPressInterceptor {
        controller?.postEvent(ImportAction.Start)
        true
    }

    private fun handleCommand(command: Command) {
        when (command) {

            is Command.Navigate -> {
                // Each transition picks an enter and exit animation pair, for example SwipeToNext
                // slides the new page in from the left and the old page out to the left.
                val (enter, exit) = when (command.transition) {
                    Command.Navigate.FilePageTransition.SwipeToNextDroppingCurrent ->
                        R.anim.slide_in_left to R.anim.slide_out_down_fading
                    Command.Navigate.FilePageTransition.SwipeToPreviousDroppingCurrent ->
                        R.anim.slide_in_right to R.anim.slide_out_down_fading
                    Command.Navigate.FilePageTransition.SwipeToNext ->
                        R.anim.slide_in_left to R.anim.slide_out_left
                    Command.Navigate.FilePageTransition.SwipeToPrevious ->
                        R.anim.slide_in_right to R.anim.slide_out_right
                }

                // Replace swaps out whichever file page is currently shown, so only one page sits
                // in the container.
                childFragmentManager.beginTransaction()
                    .setCustomAnimations(enter, exit)
                    .replace(
                        R.id.fragmentContainer,
                        CardsFileFragment.newInstance(command.fileId).apply {
                            animateEntry = true
                        }
                    )
                    .commit()
            }

            is Command.ImportedCards -> {
                // The count is passed twice: once to choose the plural form and once as the format
                // argument, so a count of 3 picks the plural form and fills in 3.
                showToast(
                    resources.getQuantityString(
                        R.plurals.toast_number_of_imported_cards,
                        command.count,
                        command.count
                    )
                )
            }

            Command.NoCardsToImport -> showToast(R.string.toast_no_cards_to_import)
            Command.InvalidDeckName -> showToast(R.string.toast_invalid_deck_name)
            Command.ShowImportErrors -> ImportErrorsDialog()
                .show(childFragmentManager, "ImportErrorsBottomSheet")

            Command.QuitFileImport -> QuitFileImportDialog()
                .show(childFragmentManager, "QuitFileImportBottomSheet")
        }
    }

    /**
     * Relies on viewModel already being assigned, which onViewCreated does just before calling it.
     */
    private fun showFileFragment() {

        // show the initial file page only when no child fragment is present yet
        if (childFragmentManager.fragments.isNotEmpty()) return

        val fragment = CardsFileFragment.newInstance(viewModel.getCurrentFileId())

        childFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, fragment)
            .commit()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        makeStatusBarTransparent(requireActivity())

        return inflater.inflate(R.layout.fragment_cards_import, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared scope is cleared only when isRemovingSafely holds; otherwise it is kept for a
        // later instance to await.
        if (isRemovingSafely) SelriVanScope.clear()
    }

    override fun onPause() {
        // Paired with onResume so the interceptor is registered only while this fragment is
        // resumed.
        super.onPause()
        (activity as MainActivity).removeBackPressInterceptor(backPressedCallback)
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).addBackPressInterceptor(backPressedCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        scope!!.launch {

            // A null scope ends setup early, so controller stays null and no commands are
            // collected.
            val scope: SelriVanScope = SelriVanScope.awaitScope() ?: return@launch

            //  after the scope is set up we can retrieve viewModel and Controller
            controller = scope.selriVanController
            viewModel = scope.errorsProvider

            showFileFragment()

            // The non-null assertion holds because controller was assigned a few lines above in
            // the same coroutine.
            val commands = controller!!.commands
            // commands are only handled while the collecting coroutine is active
            this@SelriVanFragment.scope?.launch {
                commands.collect { command ->
                    if (isActive) handleCommand(command)
                }
            }
        }
    }
}
