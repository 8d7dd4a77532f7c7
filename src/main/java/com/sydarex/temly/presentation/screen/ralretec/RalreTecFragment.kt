/*
 * Sets up the cards editor pager once RalreTecScope is ready. The card ids fill the pager, while
 * page changes, buttons, the grade popup and the learned switch all post RalreTecAction events to
 * the editor store. The view model's flows update the pages, the grade button and the switch. A
 * back press while the fragment is resumed is taken by the interceptor and sent as Back, so
 * quitting goes through the store, whose AskToQuit command opens the quit dialog.
 */
package com.sydarex.temly.presentation.screen.ralretec

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.core.base.PopupWindows
import app.exercise.adapter.GradeIntervalAdapter
import app.ralretec.scope.EditorStore
import app.ralretec.scope.QuestionPagerAdapter
import app.ralretec.scope.QuitRalreTecDialog
import app.ralretec.scope.RalreTecAction
import app.ralretec.scope.RalreTecScope
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.gradeColor
import com.sydarex.temly.presentation.common.isRemovingSafely
import com.sydarex.temly.presentation.common.mainactivity.MainActivity
import com.sydarex.temly.presentation.common.tintBackground
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The cards editor: a pager of question and answer pages over the editor in RalreTecScope. Back
 * with unsaved edits asks whether to save them (QuitRalreTecDialog).
 */
class RalreTecFragment : BaseFragment() {

    init {
        RalreTecScope.initializeAsync()
    }

    /**
     * Null until the scope is ready; a back press before then only returns true.
     */
    private var editorStore: EditorStore? = null

    private val backPressInterceptor = MainActivity.BackPressInterceptor {
        editorStore?.postEvent(RalreTecAction.Back)
        true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_cards_editor, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        scope!!.launch {
            val ralreTecScope = RalreTecScope.awaitScope() ?: return@launch
            val viewModel = ralreTecScope.viewModel
            val store = ralreTecScope.editorStore
            editorStore = store
            val viewPager = view.findViewById<ViewPager2>(R.id.cardsEditorViewPager)
            val adapter = QuestionPagerAdapter(this@RalreTecFragment)
            viewPager.adapter = adapter
            // first() waits for the first list of ids, so the pager has its pages before the
            // position is set.
            adapter.submitQuestionIds(viewModel.cardIds.first())
            // The pager opens at the editor's position; only the user's page changes move it.
            viewPager.setCurrentItem(viewModel.currentPosition, false)
            // The callback is registered after the first setCurrentItem, so that jump is not
            // posted back as SelectPosition.
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    store.postEvent(RalreTecAction.SelectPosition(position))
                }
            })
            view.findViewById<View>(R.id.saveCardsButton).setOnClickListener { store.postEvent(RalreTecAction.Refresh) }
            view.findViewById<View>(R.id.backButton).setOnClickListener { store.postEvent(RalreTecAction.Back) }
            view.findViewById<View>(R.id.moveCardButton).setOnClickListener { store.postEvent(RalreTecAction.MoveCard) }
            view.findViewById<View>(R.id.copyCardButton).setOnClickListener { store.postEvent(RalreTecAction.CopyCard) }
            view.findViewById<View>(R.id.removeCardButton).setOnClickListener { store.postEvent(RalreTecAction.RemoveCard) }
            // Later id lists replace the pages.
            viewModel.cardIds.observe { adapter.submitQuestionIds(it) }
            // The current card's grade (a tap opens its intervals, whose pick sets it) and learned state.
            val gradeButton = view.findViewById<TextView>(R.id.cardsEditorGradeButton)
            // A null grade disables the button, clears its text and tints it with the colour of
            // grade 0.
            viewModel.grade.observe { grade ->
                gradeButton.isEnabled = grade != null
                gradeButton.text = grade?.toString()
                gradeButton.tintBackground(gradeColor(grade ?: 0))
            }
            gradeButton.setOnClickListener { anchor ->
                val content = View.inflate(requireContext(), R.layout.popup_intervals, null)
                // Picking an interval posts its grade as SetGrade.
                val intervalsAdapter = GradeIntervalAdapter { grade -> store.postEvent(RalreTecAction.SetGrade(grade)) }
                content.findViewById<RecyclerView>(R.id.intervalsRecycler).adapter = intervalsAdapter
                // The popup content follows cardItems: null empties the list and shows the
                // intervals-are-off text, and a list hides that text.
                PopupWindows.showObservedPopup(scope!!, anchor, content, {}) {
                    viewModel.cardItems.collect { items ->
                        intervalsAdapter.items = items.orEmpty()
                        content.findViewById<View>(R.id.intervalsAreOffTextView).visibility =
                            if (items == null) View.VISIBLE else View.GONE
                    }
                }
            }
            val learnedSwitch = view.findViewById<SwitchCompat>(R.id.cardsEditorLearnedSwitch)
            // A null value disables the switch and shows it off; only true shows it on.
            viewModel.learned.observe { learned ->
                learnedSwitch.isEnabled = learned != null
                learnedSwitch.isChecked = learned == true
            }
            // CompoundButton toggles before calling the click listener, so isChecked here is the
            // new value the user asked for.
            learnedSwitch.setOnClickListener { store.postEvent(RalreTecAction.SetLearned(learnedSwitch.isChecked)) }
            store.commands.observe { command ->
                when (command) {
                    // The dialog goes into childFragmentManager under a fixed tag.
                    EditorStore.Command.AskToQuit -> QuitRalreTecDialog()
                        .show(childFragmentManager, "QuitRalreTecBottomSheet")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).addBackPressInterceptor(backPressInterceptor)
    }

    override fun onPause() {
        super.onPause()
        (activity as MainActivity).removeBackPressInterceptor(backPressInterceptor)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The editor's scope ends when the editor leaves the back stack.
        if (isRemovingSafely) RalreTecScope.clear()
    }
}
