/*
 * Drives a tabbed import screen for one cards file, whose id comes from the arguments set by
 * newInstance. Once SelriVanScope resolves, the fragment posts an open action to the controller,
 * gets a view model for the file and binds its flows to the title, navigation buttons, deck name
 * and deck label. Button presses become ImportAction events for the controller or ImportChoice
 * events for the import store. A deck popup and an ask-to-use-deck dialog are built lazily and
 * reused. The view pager is built only after an entry delay, and onDestroyView releases the
 * mediator, adapter, popup and dialog.
 */
package com.sydarex.temly.presentation.screen.selrivan.cardsfile

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.isVisible
import androidx.viewpager2.widget.ViewPager2
import app.selrivan.SelriVanScope
import app.selrivan.ImportAction
import app.selrivan.state.ImportChoice
import app.selrivan.state.ImportPagerAdapter
import app.selrivan.state.ImportProgress
import app.selrivan.state.ImportViewModel as ImportStore
import app.selrivan.state.ImportViewModel.Event
import androidx.appcompat.app.AlertDialog
import com.sydarex.temly.R
import com.sydarex.temly.domain.entity.NameCheckResult
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.createDialog
import com.sydarex.temly.presentation.screen.selrivan.SelriVanController
import com.sydarex.temly.presentation.screen.selrivan.cardsfile.CardsFileViewModel.PageLabel
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class CardsFileFragment : BaseFragment() {

    /**
     * Created on first use by getOrCreateDeckPopup and dismissed and cleared in onDestroyView;
     * whether it is showing is what onSaveInstanceState records.
     */
    private var deckPopup: PopupWindow? = null
    /**
     * Built once by getOrCreateDeckDialog and reused for each AskToUseDeck event until
     * onDestroyView clears it.
     */
    private var deckDialog: AlertDialog? = null
    private var tabMediator: TabLayoutMediator? = null
    /**
     * Null until the coroutine in onViewCreated gets the scope, so click handlers use safe calls
     * and do nothing before then.
     */
    private var selriVanController: SelriVanController? = null
    private var fileActionHandler: ImportStore? = null
    /**
     * Set by configureTab for the tab at position 1 so the hasErrors observer can underline it;
     * cleared with the view.
     */
    private var sourceTabLabel: TextView? = null
    /**
     * Assigned together with deckDialog, so it is non-null whenever deckDialog is.
     */
    private var dialogTitle: TextView? = null
    /**
     * Assigned only inside the coroutine in onViewCreated, right before observeViewModel reads it.
     */
    private lateinit var viewModel: CardsFileViewModel

    /**
     * Read by setupClickListeners during onViewCreated, so it must be set before the view is
     * created; true delays building the pager by 450 ms instead of 1 ms.
     */
    var animateEntry = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_cards_file, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        tabMediator?.detach()
        tabMediator = null

        sourceTabLabel = null
        // Dropping the adapter lets the pager stop holding this fragment's child pages once the
        // view is gone.
        requireView().findViewById<ViewPager2>(R.id.viewPager).adapter = null

        deckPopup?.dismiss()
        deckPopup = null

        deckDialog?.dismiss()
        deckDialog = null
        dialogTitle = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves false when the popup was never created.
        outState.putBoolean(STATE_CHANGE_DECK_POPUP_KEY, deckPopup?.isShowing ?: false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners are attached before the scope is awaited; until then their safe calls on the
        // null controller and store post nothing.
        setupClickListeners()

        scope!!.launch {
            // If awaitScope returns null, nothing is bound and the screen keeps only its click
            // listeners.
            val importScope = SelriVanScope.awaitScope() ?: return@launch

            fileActionHandler = importScope.importViewModel
            selriVanController = importScope.selriVanController

            val id = requireArguments().getLong(ARG_ID_KEY)
            // The controller hears about the open file before this fragment starts observing the
            // view model for it.
            selriVanController!!.postEvent(ImportAction.OpenCardsFile(id))

            viewModel = importScope.createCardsFileViewModel(id)
            observeViewModel()
            fileActionHandler!!.commands.observe {
                showAskToUseDeckDialog(it)
            }
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // Runs after onViewCreated, so the view and the changeDeckButton anchor exist when the
        // popup is shown again.
        if (savedInstanceState != null &&
            savedInstanceState.getBoolean(STATE_CHANGE_DECK_POPUP_KEY, false)
        ) {
            showDeckPopup()
        }
    }

    private fun showAskToUseDeckDialog(page: Event) {
        // Other Event types are ignored here.
        if (page is Event.AskToUseDeck) {
            // getOrCreateDeckDialog must run first because it is what assigns dialogTitle.
            with(getOrCreateDeckDialog()) {
                // page.count picks the plural form and is also the second format argument after
                // the deck name; in English a count of 3 selects the "other" form.
                dialogTitle!!.text = resources.getQuantityString(
                    R.plurals.dialog_title_ask_to_use_existing_deck_for_import_next_files,
                    page.count,
                    page.deckName,
                    page.count
                )
                show()
            }
        }
    }

    /**
     * Underlines the whole string and is used to flag a deck name that failed its check and a
     * source tab with errors.
     */
    private fun applyStyledText(text: String) =
        SpannableString(text).apply {
            setSpan(
                UnderlineSpan(),
                0,
                text.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

    private fun observeViewModel() {
        // A local copy keeps every lambda below on the view model that was current when
        // observation began.
        val viewModel = viewModel

        viewModel.pageLabel.observe {
            val label = when (it) {
                PageLabel.None -> getString(R.string.screen_title_file_import)
                is PageLabel.Text -> it.title
            }

            requireView().findViewById<TextView>(R.id.screenTitleTextView).text = label
        }

        viewModel.hasPrevious.observe {
            // The previous and cancel buttons share a slot; exactly one of them is visible.
            requireView().findViewById<ImageButton>(R.id.previousButton).isVisible = it
            requireView().findViewById<ImageButton>(R.id.cancelButton).isVisible = !it
        }

        viewModel.hasNext.observe {
            // Likewise next and done swap, so done appears only when hasNext is false.
            requireView().findViewById<ImageButton>(R.id.nextButton).isVisible = it
            requireView().findViewById<ImageButton>(R.id.doneButton).isVisible = !it
        }

        viewModel.hasPages.observe {
            requireView().findViewById<TextView>(R.id.skipButton).isVisible = it
        }

        // Both flows are combined so the text, its underline and the error message always come
        // from the same pair of values.
        combine(viewModel.deckName, viewModel.nameCheck) { name, result ->
            requireView().findViewById<TextView>(R.id.deckNameTextView).text =
                if (result == NameCheckResult.Ok) name else applyStyledText(name)

            val error = when (result) {
                NameCheckResult.Ok -> null
                NameCheckResult.Empty -> getString(R.string.error_message_empty_name)
                NameCheckResult.Occupied -> getString(R.string.error_message_occupied_name)
            }

            val deckName = requireView().findViewById<TextView>(R.id.deckNameTextView)
            deckName.error = error
            // Focus moves to the name only when it has a problem, so the error is shown to the
            // user.
            if (result != NameCheckResult.Ok) {
                deckName.requestFocus()
            }
        }.observe { }

        // The click listener is replaced on every emission so it acts on the latest value: true
        // posts ImportChoice.Idle, false opens the deck popup.
        viewModel.isNamedDeck.observe { isNewDeck ->
            requireView().findViewById<TextView>(R.id.deckLabelTextView).apply {
                setText(if (isNewDeck) R.string.deck_label_in_file_import_new else R.string.deck_label_in_file_import_existing)
                setBackgroundResource(if (isNewDeck) R.drawable.background_new_deck else R.drawable.deck_label_in_file_import_existing)
            }

            requireView().findViewById<ImageButton>(R.id.changeDeckButton).setOnClickListener {
                if (isNewDeck) {
                    fileActionHandler?.postEvent(ImportChoice.Idle)
                } else {
                    showDeckPopup()
                }
            }
        }
    }

    private fun getOrCreateDeckDialog(): AlertDialog {
        if (deckDialog == null) {
            val dialogView = View.inflate(
                requireContext(),
                R.layout.dialog_ask_to_use_existing_deck_for_import_next_files,
                null,
            )

            dialogTitle = dialogView.findViewById(R.id.title)
            dialogView.findViewById<MaterialButton>(R.id.yesButton)
                .setOnClickListener(::onDeckDialogConfirm)
            dialogView.findViewById<AppCompatButton>(R.id.noButton)
                .setOnClickListener(::onDeckDialogCancel)

            deckDialog = createDialog(dialogView)
        }

        return deckDialog!!
    }

    private fun onDeckDialogConfirm(view: View) {
        fileActionHandler?.postEvent(ImportChoice.Loading)
        deckDialog!!.dismiss()
    }

    private fun onDeckDialogCancel(view: View) {
        deckDialog!!.dismiss()
    }

    private fun getOrCreateDeckPopup(): PopupWindow {
        if (deckPopup == null) {
            val popupView = View.inflate(requireContext(), R.layout.popup_change_deck_for_import, null)
            popupView.findViewById<View>(R.id.newDeckButton).setOnClickListener(::onNewDeckClicked)
            popupView.findViewById<View>(R.id.existingDeckButton)
                .setOnClickListener(::onExistingDeckClicked)

            // The last argument makes the popup focusable.
            deckPopup = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        }

        return deckPopup!!
    }

    /**
     * Each popup choice dismisses the popup before posting: this one posts ImportChoice.Retry, the
     * existing-deck one posts ImportChoice.Idle.
     */
    private fun onNewDeckClicked(view: View) {
        deckPopup!!.dismiss()
        fileActionHandler?.postEvent(ImportChoice.Retry)
    }

    private fun onExistingDeckClicked(view: View) {
        deckPopup!!.dismiss()
        fileActionHandler?.postEvent(ImportChoice.Idle)
    }

    private fun setupClickListeners() {
        requireView().findViewById<ImageButton>(R.id.cancelButton).setOnClickListener(::onCancelClicked)
        requireView().findViewById<ImageButton>(R.id.doneButton).setOnClickListener(::onDoneClicked)
        requireView().findViewById<ImageButton>(R.id.previousButton)
            .setOnClickListener(::onPreviousClicked)
        requireView().findViewById<ImageButton>(R.id.nextButton).setOnClickListener(::onNextClicked)
        requireView().findViewById<ImageButton>(R.id.nextButton)
            .setOnLongClickListener(::onNextLongClicked)
        requireView().findViewById<TextView>(R.id.skipButton).setOnClickListener(::onSkipClicked)
        requireView().findViewById<LinearLayout>(R.id.renameDeckButton)
            .setOnClickListener(::onRenameDeckClicked)

        // With animateEntry the pager waits 450 ms; otherwise a 1 ms post still defers it past the
        // current frame of work.
        val entryDelay = if (animateEntry) {
            450L
        } else {
            1L
        }

        // Looper.myLooper is the main looper here because onViewCreated runs on the main thread.
        Handler(Looper.myLooper()!!).postDelayed(::finishLoading, entryDelay)
    }

    private fun finishLoading() {
        // Skips setup when scope is null by the time the delayed call runs.
        scope ?: return

        setupViewPager()
        requireView().findViewById<ProgressBar>(R.id.progressBar).isVisible = false
    }

    /**
     * Each button maps to one controller event: cancel posts Confirm, done posts Back, previous
     * posts Retry, next posts Cancel, skip posts Close.
     */
    private fun onCancelClicked(view: View) {
        selriVanController?.postEvent(ImportAction.Confirm)
    }

    private fun onDoneClicked(view: View) {
        selriVanController?.postEvent(ImportAction.Back)
    }

    private fun onPreviousClicked(view: View) {
        selriVanController?.postEvent(ImportAction.Retry)
    }

    private fun onNextClicked(view: View) {
        selriVanController?.postEvent(ImportAction.Cancel)
    }

    /**
     * A long press on next posts Back; returning true consumes it so no normal click follows.
     */
    private fun onNextLongClicked(view: View): Boolean {
        selriVanController?.postEvent(ImportAction.Back)
        return true
    }

    private fun onSkipClicked(view: View) {
        selriVanController?.postEvent(ImportAction.Close)
    }

    private fun onRenameDeckClicked(view: View) {
        // Renaming goes to the import store as ImportChoice.Dismiss rather than to the controller.
        fileActionHandler?.postEvent(ImportChoice.Dismiss)
    }

    private fun setupViewPager() {
        val viewPager = requireView().findViewById<ViewPager2>(R.id.viewPager)
        // Keeping the neighbouring page alive lets the hand-off below find the other page's
        // fragment by tag while a swipe starts.
        viewPager.offscreenPageLimit = 1

        val fileId = requireArguments().getLong(ARG_ID_KEY)
        viewPager.adapter = ImportPagerAdapter(fileId, this)

        val tabMediator = TabLayoutMediator(
            requireView().findViewById(R.id.fileImportTabLayout),
            viewPager,
        ) { tab: TabLayout.Tab, pos: Int -> configureTab(tab, pos) }

        // attach creates the tabs through configureTab, which is where sourceTabLabel gets set.
        tabMediator.attach()

        this.tabMediator = tabMediator

        scope!!.launch {
            val importScope = SelriVanScope.awaitScope() ?: return@launch

            // A view model for the same file id drives the underline on the source tab; a true
            // value underlines the label, false restores plain text.
            importScope.createCardsFileViewModel(fileId).hasErrors.observe {
                val tabName = getString(R.string.tab_name_source_text)

                sourceTabLabel?.text = if (it) {
                    applyStyledText(tabName)
                } else {
                    tabName
                }
            }
        }

        viewPager.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {

                // Tracks whether the previous callback saw a nonzero offset, so the hand-off runs
                // once per swipe instead of on every frame.
                private var isScrolling = false

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    val enabledNow = positionOffset != 0f

                    // Only a change between resting (offset 0) and moving (nonzero offset) is
                    // acted on.
                    if (isScrolling == enabledNow) {
                        return
                    }

                    // When a swipe starts, hand the current page's progress to the other page
                    if (enabledNow) {
                        // Page fragments are looked up by the "f" plus index tag; if either page
                        // is not an ImportProgress, the hand-off is skipped and isScrolling stays
                        // unchanged.
                        val currentFragment = childFragmentManager.findFragmentByTag(
                            "f${viewPager.currentItem}"
                        ) as? ImportProgress ?: return

                        val nextFragment = childFragmentManager.findFragmentByTag(
                            "f${if (viewPager.currentItem == 0) 1 else 0}"
                        ) as? ImportProgress ?: return

                        nextFragment.progress = currentFragment.progress
                    }

                    isScrolling = enabledNow
                }
            }
        )
    }

    private fun configureTab(tab: TabLayout.Tab, pos: Int) {
        val tabView = View.inflate(requireContext(), R.layout.tab, null) as TextView

        tabView.text = getString(
            if (pos == 0) {
                R.string.tab_name_cards
            } else {
                R.string.tab_name_source_text
            }
        )

        tab.customView = tabView

        // Only position 1 is remembered, because that is the tab the hasErrors observer restyles.
        if (pos == 1) {
            sourceTabLabel = tabView
        }
    }

    private fun showDeckPopup() {
        // Anchors the popup under the change-deck button, with its end edge aligned to the button.
        getOrCreateDeckPopup().showAsDropDown(
            requireView().findViewById(R.id.changeDeckButton), 0, 0,
            Gravity.TOP or Gravity.END,
        )
    }

    companion object {

        private const val ARG_ID_KEY = "ARG_ID"
        private const val STATE_CHANGE_DECK_POPUP_KEY = "STATE_CHANGE_DECK_POPUP"

        /**
         * The file id read by onViewCreated and setupViewPager is passed only through this
         * argument bundle.
         */
        fun newInstance(fileId: Long) = CardsFileFragment().apply {
            arguments = Bundle(1).apply { putLong(ARG_ID_KEY, fileId) }
        }
    }
}
