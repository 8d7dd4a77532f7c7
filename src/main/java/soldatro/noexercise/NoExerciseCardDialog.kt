/*
 * Shows a dialog saying no card is ready to exercise, with the card's interval scheme and the time
 * left until it is due. Creating the dialog makes the fragment's scope, inflates the layout and
 * wires the buttons. A coroutine then waits for the shared services, keeps their presenter and
 * binds the no-exercise state. The settings button posts an edit action to that presenter and
 * closes the dialog, while the close button only dismisses.
 */
package soldatro.noexercise

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import app.cards.IntervalSchedule
import app.cards.schedule.CardUtils
import app.core.presenter.ScopedFragment
import app.deck.selection.AppServices
import app.deck.selection.TalteNoAction
import app.deck.selection.TalteNoPresenter
import com.sydarex.temly.R
import com.sydarex.temly.presentation.common.createDialog
import com.google.android.material.button.MaterialButton
import com.soywiz.klock.DateTime
import soldatro.presets.IntervalFormat
import kotlinx.coroutines.launch

class NoExerciseCardDialog : ScopedFragment() {
    private var listener: TalteNoPresenter? = null
    private lateinit var contentView: View

    /**
     * Starts shared services setup when the fragment is constructed, ahead of the awaitScope call
     * made later in onCreateDialog.
     */
    init {
        AppServices.scopeHolder.initializeAsync()
    }

    /**
     * A null scheme gives the plain first part; otherwise the formatted scheme fills the argument
     * variant. The second part is appended in both cases.
     */
    private fun buildDescription(intervalScheme: IntervalSchedule?): String {
        var description1 =
            if (intervalScheme == null) getString(R.string.description_no_exercise_card_dialog_paragraph_1_part_1)
            else getString(
                R.string.description_no_exercise_card_dialog_paragraph_1_part_1_with_args,
                IntervalFormat.format(intervalScheme, requireContext())
            )
        description1 += getString(R.string.description_no_exercise_card_dialog_paragraph_1_part_2)
        return description1
    }

    private fun formatElapsedTime(time: DateTime?): String {
        if (time == null) return "-"

        // Subtracting now from the due time gives the remaining duration, split into
        // calendar-style units.
        val elapsedTime = CardUtils.ofDuration(time - DateTime.now())
        // Shows only the two largest units, with weeks folded into days: 2 days 5 hours gives the
        // days and hours strings joined by " & ". Under one hour it falls to minutes and seconds.
        return when {
            elapsedTime.daysIncludingWeeks > 0 -> {
                formatQuantity(elapsedTime.daysIncludingWeeks, R.plurals.days) + " & " +
                        formatQuantity(elapsedTime.hours, R.plurals.hours)
            }
            elapsedTime.hours > 0 -> {
                formatQuantity(elapsedTime.hours, R.plurals.hours) + " & " +
                        formatQuantity(elapsedTime.minutes, R.plurals.minutes)
            }
            else -> {
                formatQuantity(elapsedTime.minutes, R.plurals.minutes) + " & " +
                        formatQuantity(elapsedTime.seconds, R.plurals.seconds)
            }
        }
    }

    private fun bindState(state: ScreenStateWrapper) {
        contentView.findViewById<TextView>(R.id.description1TextView).text =
            buildDescription(state.card?.settings?.intervalScheme)
        contentView.findViewById<TextView>(R.id.timeTextView).text =
            formatElapsedTime(state.dueTime)
        // The settings button is shown only when the state carries a card.
        contentView.findViewById<MaterialButton>(R.id.goToDeckSettingsButton).visibility =
            if (state.card != null) View.VISIBLE else View.GONE
    }

    private fun bindClickListeners() {
        contentView.findViewById<ImageButton>(R.id.closeButton).setOnClickListener {
            dismiss()
        }
        contentView.findViewById<MaterialButton>(R.id.goToDeckSettingsButton).setOnClickListener {
            // The listener stays null until the scope coroutine has bound services, so an earlier
            // click only dismisses.
            listener?.postEvent(TalteNoAction.OnEdit)
            dismiss()
        }
    }

    private fun formatQuantity(value: Int, pluralRes: Int): String {
        // The value both selects the plural form and fills the format argument.
        return resources.getQuantityString(pluralRes, value, value)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.createScope()
        contentView = View.inflate(requireContext(), R.layout.dialog_no_exercise_card, null)
        bindClickListeners()
        // createScope above must run first, or scope is null here. If awaitScope yields null,
        // state is never bound and the close button is the only working control.
        scope!!.launch {
            val services = AppServices.scopeHolder.awaitScope()
                ?: return@launch
            listener = services.presenter
            bindState(services.noExerciseCardState)
        }
        return createDialog(contentView)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
