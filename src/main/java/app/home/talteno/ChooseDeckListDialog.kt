/*
 * Shows a dialog that lists deck lists for the user to pick from, plus a button that asks for a
 * new deck list. onCreateDialog builds the content and title views and returns the dialog at once.
 * A coroutine then waits for the shared services, stores the presenter and subscribes to the view
 * model's purpose and deck-list flows. Each click posts a TalteNoAction to the presenter and
 * closes the dialog, and the last purpose received decides which action a deck-list click sends. A
 * scroll listener, attached in onResume and removed in onPause, shows the title divider only while
 * the list can scroll up.
 */
package app.home.talteno

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import app.core.presenter.ScopedFragment
import app.deck.selection.AppServices
import app.deck.selection.TalteNoAction
import app.deck.selection.TalteNoPresenter
import app.deck.selection.DeckListAdapter
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.createDialog
import com.sydarex.temly.presentation.screen.home.ChooseDeckListDialogPurpose
import kotlinx.coroutines.launch

class ChooseDeckListDialog : ScopedFragment() {
    init {
        // Starts preparing the shared service scope when the fragment is constructed, so the
        // awaitScope call in onCreateDialog finds it already under way.
        AppServices.scopeHolder.initializeAsync()
    }

    /**
     * Stays null until purposeFlow first emits; while it is null, deck-list clicks do nothing and
     * the dialog stays open.
     */
    private var purpose: ChooseDeckListDialogPurpose? = null

    // fields initialized by createContentView/createTitleView
    private lateinit var contentView: View
    private lateinit var titleView: View

    /**
     * Set only inside the coroutine started in onCreateDialog. Until then, or for good if
     * awaitScope yields null, the create button just dismisses without posting anything.
     */
    private var presenter: TalteNoPresenter? = null

    private val deckListAdapter: DeckListAdapter = DeckListAdapter(
        onDeckListButtonClicked = { deckId ->
            if (deckId != null) {
                // Maps the current purpose to the matching add or remove action for the clicked
                // id; a null purpose yields no action.
                val action = when (purpose) {
                    ChooseDeckListDialogPurpose.ToAddDeckToDeckList -> TalteNoAction.AddDeckToDeckList(deckId)
                    ChooseDeckListDialogPurpose.ToRemoveDeckFromDeckList -> TalteNoAction.RemoveDeckFromDeckList(
                        deckId
                    )

                    null -> null
                }
                // nothing happens while no purpose is known yet
                if (action != null) {
                    presenter?.postEvent(action)
                    // Dismisses only after an action is built, so a null id or a missing purpose
                    // leaves the dialog open.
                    dismiss()
                }
            }
        }
    )

    /**
     * Kept as a field so onPause removes the same instance that onResume added.
     */
    private val scrollListener: ViewTreeObserver.OnScrollChangedListener =
        ViewTreeObserver.OnScrollChangedListener { updateDividerVisibility() }

    private fun observeViewModel(viewModel: DeckListViewModel) {
        viewModel.purposeFlow.collectFlow { purpose ->
            this.purpose = purpose
            // The create-deck-list button is visible only when adding; it is gone when removing
            // and while the purpose is null.
            contentView
                .findViewById<TextView>(R.id.createDeckListButton).apply {
                    visibility = if (purpose == ChooseDeckListDialogPurpose.ToAddDeckToDeckList) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
        }
        viewModel.deckListsFlow.collectFlow { selectableDeckLists ->
            deckListAdapter.decks = selectableDeckLists
        }
    }

    private fun updateDividerVisibility() {
        val scrollView = contentView
            .findViewById<NestedScrollView>(R.id.chooseDeckListDialogScrollView)
        // canScrollVertically(-1) is true when there is content above, so the divider marks a list
        // scrolled away from its top.
        val canScrollUp = scrollView.canScrollVertically(-1)
        val divider = titleView.findViewById<View>(R.id.divider)

        val dividerIsVisible = divider.visibility == View.VISIBLE
        // Writes visibility only when it differs from the wanted state, which avoids a redundant
        // set on every scroll event.
        if (dividerIsVisible != canScrollUp) {
            titleView.findViewById<View>(R.id.divider).visibility =
                if (canScrollUp) View.VISIBLE else View.GONE
        }
    }

    /**
     * Must run before createTitleView, which reads the scroll view out of contentView.
     */
    private fun createContentView() {
        contentView = View.inflate(requireContext(), R.layout.dialog_choose_deck_list, null).apply {
            findViewById<RecyclerView>(R.id.deckListRecycler).apply {
                adapter = deckListAdapter
            }

            findViewById<TextView>(R.id.createDeckListButton).apply {
                setOnClickListener { onCreateDeckListClicked(it) }
            }
        }
    }

    private fun onCreateDeckListClicked(view: View) {
        presenter?.postEvent(TalteNoAction.CreateDeckList)
        dismiss()
    }

    private fun createTitleView() {
        val titleViewInitialized = View.inflate(context, R.layout.dialog_title, null)
        titleViewInitialized.apply {
            findViewById<TextView>(R.id.dialogTitle)
                .setText(R.string.dialog_title_choose_deck_list)

            findViewById<ImageButton>(R.id.closeButton)
                .setOnClickListener { onCloseClicked(it) }

            // Sets the initial divider state with the same test updateDividerVisibility uses,
            // because the scroll listener is attached only from onResume.
            val scrollView = contentView
                .findViewById<NestedScrollView>(R.id.chooseDeckListDialogScrollView)
            val canScrollUp = scrollView.canScrollVertically(-1)

            findViewById<View>(R.id.divider)
                .visibility = if (canScrollUp) View.VISIBLE else View.GONE
        }
        titleView = titleViewInitialized
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        createScope()
        // Order matters: the scope must exist before launch, and contentView before
        // createTitleView and createDialog.
        createContentView()
        createTitleView()

        scope!!.launch {
            // If no scope is returned, the coroutine ends: presenter stays null, no flows are
            // observed, and the list stays empty.
            val appServices = AppServices.scopeHolder.awaitScope() ?: return@launch
            presenter = appServices.talteNoPresenter
            observeViewModel(appServices.deckListViewModel)
        }

        return createDialog(contentView, titleView)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the fragment-lived adapter from the RecyclerView before the view cache is
        // cleared.
        contentView
            .findViewById<RecyclerView>(R.id.deckListRecycler)
            .adapter = null
        clearViews()
    }

    override fun onPause() {
        super.onPause()
        contentView
            .findViewById<NestedScrollView>(R.id.chooseDeckListDialogScrollView)
            .viewTreeObserver
            .removeOnScrollChangedListener(scrollListener)
    }

    override fun onResume() {
        super.onResume()
        // The divider tracks scrolling only while the fragment is resumed.
        contentView
            .findViewById<NestedScrollView>(R.id.chooseDeckListDialogScrollView)
            .viewTreeObserver
            .addOnScrollChangedListener(scrollListener)
    }

    /**
     * Caches views looked up by id in the fragment's own view; clearViews empties it when the view
     * is destroyed.
     */
    private val viewsById = mutableMapOf<Int, View>()
    override fun clearViews() = viewsById.clear()

    override fun findCachedView(id: Int): View? {
        var cachedView = viewsById[id]

        if (cachedView == null) {
            cachedView = view?.findViewById(id)
            // Stores only hits, so a lookup that fails while view is null is retried on the next
            // call.
            cachedView?.let { viewsById[id] = it }
        }

        return cachedView
    }
}
