/*
 * Shows a live preview of card appearance settings in a ViewPager2 and wires up the buttons that
 * change them. Building the fragment starts the shared PresenterStatePair's async setup. When the
 * view is created, the fragment waits for that pair, feeds its flows into the adapter and binds
 * the buttons to its appearance and screenState. Alignment buttons change appearance in place and
 * then run the bootstrapper. Size and opacity buttons store a destination in screenState before
 * showing their dialog.
 */
package com.sydarex.temly.presentation.screen.ixrirex.example

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.sydarex.temly.R
import app.bootstrap.AppContainer
import app.ixrirex.textsizedialog.CardTextSizeDialog
import app.presentation.ixrirex.textopacity.TextOpacityDialogFragment
import com.sydarex.temly.presentation.screen.ixrirex.CardTextAlignment
import com.sydarex.temly.presentation.screen.ixrirex.IxriRexScreenState.TextOpacityDialogDestination
import com.sydarex.temly.presentation.screen.ixrirex.IxriRexScreenState.TextSizeDialogDestination
import com.sydarex.temly.presentation.common.base.BaseFragment
import com.sydarex.temly.presentation.common.isRemovingSafely
import app.deck.ixrirex.IxriRex as IxriRexStyle
import com.sydarex.temly.presentation.screen.ixrirex.PresenterStatePair
import presentation.ixrirex.settings.IxriRexAdapter
import presentation.ixrirex.settings.IxriRexFlows
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class IxriRexExampleFragment : BaseFragment() {

    init {
        // Setup starts at construction, so it can run while the view is inflated; onViewCreated
        // then waits for its result.
        PresenterStatePair.scopeHolder.initializeAsync()
    }

    private var appearance: IxriRexStyle? = null

    /**
     * Despite its name, this is the pager's adapter; the flow collectors push each setting into it
     * through its setters.
     */
    private val viewModel = IxriRexAdapter()

    /**
     * Cards are set once. After that, one coroutine per flow forwards every emitted value to the
     * matching setter. If scope is null, only the cards are set and no collectors start. The
     * isActive check drops values that arrive after cancellation.
     */
    private fun observeAppearance(flows: IxriRexFlows) = with(viewModel) {
        viewModel.setCards(flows.cards)
        scope?.launch { flows.questionAlignmentFlow.collect { if (isActive) setQuestionAlignment(it) } }
        scope?.launch { flows.questionTextSizeFlow.collect { if (isActive) setQuestionTextSize(it) } }
        scope?.launch { flows.answerAlignmentFlow.collect { if (isActive) setAnswerAlignment(it) } }
        scope?.launch { flows.answerTextSizeFlow.collect { if (isActive) setAnswerTextSize(it) } }
        scope?.launch { flows.ixriRexFlow.collect { if (isActive) setIxriRex(it) } }
    }

    /**
     * ViewPager2 holds its pages in an internal RecyclerView. Turning nested scrolling off on the
     * first RecyclerView child keeps it out of nested scrolling with a scrolling parent.
     */
    private fun setupViewPager() = with(requireView().findViewById<ViewPager2>(R.id.ixriRexExampleViewPager)) {
        adapter = viewModel
        children.firstOrNull {
            it is RecyclerView
        }?.also {
            (it as RecyclerView).isNestedScrollingEnabled = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_card_appearance_example, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared holder is cleared only when isRemovingSafely holds; any other destroy keeps
        // the pair alive.
        if (isRemovingSafely) {
            PresenterStatePair.scopeHolder.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // viewModel lives as long as the fragment, so the adapter is detached when the view goes
        // away.
        requireView().findViewById<ViewPager2>(R.id.ixriRexExampleViewPager).run {
            adapter = null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager()
        scope!!.launch {
            // If awaitScope yields null, the coroutine ends and no flows or buttons are bound.
            val scope = PresenterStatePair.scopeHolder.awaitScope() ?: return@launch
            appearance = scope.appearance
            observeAppearance(scope.flows)
            bindSettings(scope)
        }
    }

    /**
     * Each alignment button steps to the next CardTextAlignment; the text size and opacity buttons
     * open their dialogs for the chosen side or theme.
     */
    private fun bindSettings(pair: PresenterStatePair) = with(requireView()) {
        val appearance = pair.appearance
        // Steps cyclically through the enum. With three values, ordinal 2 gives (2 + 1) % 3 = 0,
        // so the last value wraps to the first.
        fun next(alignment: CardTextAlignment) = CardTextAlignment.values().let { it[(alignment.ordinal + 1) % it.size] }
        fun onAlignment(buttonId: Int, step: () -> Unit) = findViewById<View>(buttonId).setOnClickListener {
            step()
            // The bootstrapper runs after every alignment step, once the new value has been
            // written to appearance.
            AppContainer.getInstance().bootstrapper.execute()
        }
        fun onTextSize(buttonId: Int, destination: TextSizeDialogDestination) = findViewById<View>(buttonId).setOnClickListener {
            // The chosen side is written to the shared screenState before the dialog is created.
            pair.screenState.textSizeDialogDestination = destination
            CardTextSizeDialog().show(childFragmentManager, null)
        }
        fun onTextOpacity(buttonId: Int, destination: TextOpacityDialogDestination, opacity: () -> Float) = findViewById<View>(buttonId).setOnClickListener {
            // The lambda reads the current opacity at click time, so the dialog starts from the
            // latest theme value, not the value seen at bind time.
            pair.screenState.textOpacity = opacity()
            pair.screenState.textOpacityDialogDestination = destination
            TextOpacityDialogFragment().show(childFragmentManager, null)
        }
        onAlignment(R.id.questionAlignmentButton) { appearance.questionTextAlignment = next(appearance.questionTextAlignment) }
        onAlignment(R.id.answerAlignmentButton) { appearance.answerTextAlignment = next(appearance.answerTextAlignment) }
        onTextSize(R.id.questionTextSizeButton, TextSizeDialogDestination.ForQuestion)
        onTextSize(R.id.answerTextSizeButton, TextSizeDialogDestination.ForAnswer)
        onTextOpacity(R.id.textOpacityLightThemeButton, TextOpacityDialogDestination.ForLightTheme) { appearance.textOpacityInLightTheme }
        onTextOpacity(R.id.textOpacityDarkThemeButton, TextOpacityDialogDestination.ForDarkTheme) { appearance.textOpacityInDarkTheme }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setTextAlpha(alpha: Float) {
        val textView: TextView = requireView().findViewById(R.id.exampleTextView)
        // The stored value is inverted before it is applied; for example, alpha 0.3 gives the text
        // an opacity of 0.7.
        textView.alpha = 1 - alpha
    }

    @SuppressLint("ClickableViewAccessibility")
    fun updateBlockerTouch(blockerState: Int) = when (blockerState) {
        BottomSheetBehavior.STATE_EXPANDED -> requireView().findViewById<FrameLayout>(R.id.blocker).setOnTouchListener(null)
        BottomSheetBehavior.STATE_COLLAPSED -> requireView().findViewById<FrameLayout>(R.id.blocker).setOnTouchListener { view, motionEvent ->
            consumeTouch(view, motionEvent)
        }
        else -> {}
    }

    // Swallows every touch so the content below the blocker can't be interacted with
    private fun consumeTouch(view: View, motionEvent: MotionEvent): Boolean {
        return true
    }
}
