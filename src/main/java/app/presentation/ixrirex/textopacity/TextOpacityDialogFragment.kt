/*
 * Shows a slider dialog that previews text opacity on sample text and reports the chosen value to
 * a presenter. The layout is inflated and its listeners wired at once. A coroutine then waits for
 * the shared presenter/state pair, and until it arrives actionListener is null and nothing is
 * posted. Once the pair is there, bindState picks the light or dark preview and seeds the slider.
 * Releasing the slider posts OpacityChanged, OK posts Confirm and closes, and Cancel only closes.
 */
package app.presentation.ixrirex.textopacity

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import app.core.presenter.ScopedFragment
import com.sydarex.temly.presentation.screen.ixrirex.PresenterStatePair
import com.sydarex.temly.R
import com.sydarex.temly.presentation.screen.ixrirex.IxriRexScreenState
import com.google.android.material.button.MaterialButton
import com.google.android.material.slider.Slider
import kotlinx.coroutines.launch

class TextOpacityDialogFragment : ScopedFragment() {

    private var actionListener: TextOpacityPresenter? = null
    private lateinit var contentView: View

    /**
     * Set in bindState before the slider value is assigned; updateTextColor reads it, so it must
     * be set before any slider change.
     */
    private lateinit var destination: IxriRexScreenState.TextOpacityDialogDestination

    init {
        // Starts the shared scope setup when the fragment is constructed, ahead of the awaitScope
        // call in onCreateDialog.
        PresenterStatePair.scopeHolder.initializeAsync()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.createScope()
        contentView = View.inflate(this.requireContext(), R.layout.dialog_card_text_opacity, null)

        bindListeners()

        scope!!.launch {
            val pair = PresenterStatePair.scopeHolder.awaitScope()
                    ?: return@launch

            actionListener = pair.textOpacityPresenter
            bindState(pair.textOpacityState)
        }

        return AlertDialog.Builder(requireContext())
                .setView(contentView)
                .create()
                .also {
                    it.window?.setBackgroundDrawable(
                            ContextCompat.getDrawable(
                                    it.context,
                                    R.drawable.background_dialog_text_opacity
                            )
                    )
                }
    }

    private fun bindState(state: TextOpacityDialogState) {
        // Without a destination there is no preview to show, so the dialog closes instead of
        // binding.
        destination = state.destination ?: run {
            this.dismiss()
            return
        }

        // Runs on every value change, both drags and code assignments, and refreshes the label and
        // color.
        contentView.findViewById<Slider>(R.id.textOpacitySlider).addOnChangeListener { slider, value, fromUser ->
            updateOpacityText(value)
            updateTextColor(value)
        }

        contentView.findViewById<TextView>(R.id.textOpacityExampleTextView).background = when (destination) {
            IxriRexScreenState.TextOpacityDialogDestination.ForLightTheme -> ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.example_frame_text_opacity_in_light_theme
            )
            IxriRexScreenState.TextOpacityDialogDestination.ForDarkTheme -> ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.example_frame_text_opacity_in_dark_theme
            )
        }

        // Assigned last, after the change listener and destination are set, so the listener sees a
        // bound destination.
        contentView.findViewById<Slider>(R.id.textOpacitySlider).value = state.opacity
    }

    private fun updateOpacityText(value: Float) {
        // toInt truncates, so 0.5 gives 50 and the label shows "50 %".
        val intOpacity = (value * 100).toInt()
        contentView.findViewById<TextView>(R.id.textOpacityExampleTextView)
                .text = this.getString(R.string.text_opacity_example_text, "$intOpacity %")
    }

    private fun updateTextColor(value: Float) {
        val baseColor = when (destination) {
            IxriRexScreenState.TextOpacityDialogDestination.ForLightTheme -> {
                Color.BLACK
            }
            IxriRexScreenState.TextOpacityDialogDestination.ForDarkTheme -> {
                Color.WHITE
            }
        }

        // Scales a 0..1 value to 0..255 and truncates it; 0.5 gives alpha 127 on the theme's black
        // or white.
        val color = ColorUtils.setAlphaComponent(
                baseColor,
                (value * 255).toInt()
        )

        contentView.findViewById<TextView>(R.id.textOpacityExampleTextView).setTextColor(color)
    }

    private fun bindListeners() {
        contentView.findViewById<Slider>(R.id.textOpacitySlider).addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) = Unit

            // Posts only when the touch ends, so one drag yields one OpacityChanged carrying the
            // final value.
            override fun onStopTrackingTouch(slider: Slider) {
                actionListener?.postEvent(TextOpacityAction.OpacityChanged(slider.value))
            }
        })


        contentView.findViewById<AppCompatButton>(R.id.cancelButton).setOnClickListener {
            dismiss()
        }
        // Confirm is posted before dismiss, and if no presenter is bound yet, only the dismiss
        // happens.
        contentView.findViewById<MaterialButton>(R.id.okButton).setOnClickListener {
            actionListener?.postEvent(TextOpacityAction.Confirm)
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
