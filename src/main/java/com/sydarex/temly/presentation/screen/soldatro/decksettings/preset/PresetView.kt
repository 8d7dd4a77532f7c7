/*
 * A preset row view: it inflates view_preset and waits for attach, which stores the view model and
 * store and starts a main-thread scope. That scope collects the presets, the name check result and
 * the store's commands. Clicks and dialog buttons only post PresetNameAction events. The store
 * answers with commands that open, refresh or close the name and removal dialogs. Detaching
 * cancels the collectors and dismisses both dialogs, so attach must run again before the view
 * reacts.
 */
package com.sydarex.temly.presentation.screen.soldatro.decksettings.preset

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.deck.preset.purpose.AffectedDecksAdapter
import app.deck.preset.purpose.BasePresetStore
import app.deck.preset.purpose.BasePresetStore.Command
import app.deck.preset.purpose.Preset
import app.deck.preset.purpose.PresetNameAction
import app.deck.preset.purpose.describePresetName
import app.deck.preset.purpose.hasName
import app.deck.preset.purpose.isDefaultPreset
import app.deck.preset.purpose.isIndividualPreset
import com.sydarex.temly.R
import com.sydarex.temly.domain.entity.NameCheckResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * The preset row of the deck settings: the presets to choose from, a new preset made from the
 * current settings, renaming and removing shared presets, with the name and removal dialogs.
 */
class PresetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /**
     * Null before attach and after detach; dialogs use it only to start their own collection.
     */
    private var scope: CoroutineScope? = null
    /**
     * Set only by attach; any use before it throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: SkeletalPresetViewModel
    private lateinit var store: BasePresetStore
    private var nameDialog: AlertDialog? = null
    private var removalDialog: AlertDialog? = null
    /**
     * Keeps the last check so a name dialog opened later shows it at once; Empty until the first
     * emission.
     */
    private var nameCheckResult = NameCheckResult.Empty

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_preset, this, true)
    }

    fun attach(viewModel: SkeletalPresetViewModel, store: BasePresetStore) {
        this.viewModel = viewModel
        this.store = store
        // A second attach stops the collectors of the first, so each flow is collected once.
        scope?.cancel()
        // SupervisorJob keeps one failing collector from cancelling the others. Main.immediate
        // runs the updates on the main thread without another dispatch when already there.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        this.scope = scope
        findViewById<Button>(R.id.newPresetButton).setOnClickListener {
            store.postEvent(PresetNameAction.Create)
        }
        findViewById<View>(R.id.presetHelpButton).setOnClickListener { store.openHelp() }
        scope.launch { viewModel.presets.collect(::showPresets) }
        scope.launch { viewModel.nameCheckResult.collect(::showNameCheckResult) }
        scope.launch { store.commands.collect(::onCommand) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scope?.cancel()
        scope = null
        nameDialog?.dismiss()
        removalDialog?.dismiss()
    }

    private fun showPresets(presets: List<Preset>) {
        val list = findViewById<LinearLayout>(R.id.presetList)
        // The whole list is rebuilt on each emission of presets.
        list.removeAllViews()
        presets.forEach { preset ->
            val row = LayoutInflater.from(context).inflate(R.layout.item_preset, list, false)
            row.findViewById<TextView>(R.id.presetNameTextView).apply {
                text = preset.describePresetName(context)
                isSelected = preset.isSelected
                setOnClickListener { store.postEvent(PresetNameAction.Select(preset.id)) }
            }
            // Only shared presets have a name of their own to change or a preset to remove; naming
            // the deck's own settings makes them a shared preset.
            val isShared = preset.id != null && preset.hasName() && !preset.isDefaultPreset()
            row.findViewById<View>(R.id.renamePresetButton).apply {
                visibility = if (isShared || preset.isIndividualPreset()) View.VISIBLE else View.GONE
                // isShared checks that id is not null, so Rename's id!! runs only for such
                // presets. Any other preset shown with the button, an individual one, posts
                // MakeShared. Example: a named non-default preset with an id gets rename and
                // delete; an individual preset gets rename only.
                setOnClickListener { store.postEvent(if (isShared) PresetNameAction.Rename(preset.id!!) else PresetNameAction.MakeShared) }
            }
            row.findViewById<View>(R.id.deletePresetButton).apply {
                visibility = if (isShared) View.VISIBLE else View.GONE
                // The delete button is visible only for shared presets, whose id was checked not
                // null.
                setOnClickListener { store.postEvent(PresetNameAction.Delete(preset.id!!)) }
            }
            list.addView(row)
        }
    }

    private fun onCommand(command: Command) {
        when (command) {
            is Command.ShowNameDialog -> showNameDialog(command.typedName)
            // A Refresh reopens the removal dialog while a preset name is selected, and closes it
            // otherwise.
            Command.Refresh -> if (viewModel.selectedPresetName != null) showRemovalDialog() else removalDialog?.dismiss()
            Command.CloseDialog -> {
                nameDialog?.dismiss()
                removalDialog?.dismiss()
            }
        }
    }

    private fun showNameDialog(typedName: String) {
        // Only one name dialog exists at a time; the old one is dismissed before the new one is
        // built.
        nameDialog?.dismiss()
        val content = LayoutInflater.from(context).inflate(R.layout.dialog_preset_name, null)
        val editText = content.findViewById<EditText>(R.id.presetNameEditText)
        editText.setText(typedName)
        // Added after setText, so the prefilled name is not posted as Typed; every later edit is.
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                store.postEvent(PresetNameAction.Typed(s.toString()))
            }
        })
        // OK posts Confirm, the cancel button posts Cancel, and back or a tap outside posts
        // Dismiss, so the store can tell the three apart.
        nameDialog = AlertDialog.Builder(context)
            .setTitle(R.string.preset_name_dialog_title)
            .setView(content)
            .setPositiveButton(android.R.string.ok) { _, _ -> store.postEvent(PresetNameAction.Confirm) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> store.postEvent(PresetNameAction.Cancel) }
            .setOnCancelListener { store.postEvent(PresetNameAction.Dismiss) }
            .show()
        // Runs after show(), because the dialog's buttons exist only once it is shown.
        showNameCheckResult(nameCheckResult)
    }

    /**
     * The name can be saved only when the check passes; otherwise the dialog says why not.
     */
    private fun showNameCheckResult(result: NameCheckResult) {
        // Stored even when no dialog is open, so showNameDialog can apply it later.
        nameCheckResult = result
        val dialog = nameDialog ?: return
        dialog.findViewById<TextView>(R.id.presetNameErrorTextView)?.apply {
            visibility = if (result == NameCheckResult.Ok) View.GONE else View.VISIBLE
            text = when (result) {
                NameCheckResult.Empty -> context.getString(R.string.preset_name_error_empty)
                NameCheckResult.Occupied -> context.getString(R.string.preset_name_error_occupied)
                NameCheckResult.Ok -> ""
            }
        }
        // OK is enabled only for Ok; for example, Occupied shows the occupied message and disables
        // OK.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = result == NameCheckResult.Ok
    }

    private fun showRemovalDialog() {
        removalDialog?.dismiss()
        val content = LayoutInflater.from(context).inflate(R.layout.dialog_remove_preset, null)
        val adapter = AffectedDecksAdapter()
        content.findViewById<RecyclerView>(R.id.affectedDecksRecycler).adapter = adapter
        content.findViewById<TextView>(R.id.removePresetTextView).text =
            context.getString(R.string.remove_preset_message, viewModel.selectedPresetName)
        // Affected decks update live while the dialog is open; the job ends when the dialog is
        // dismissed. Without a scope, job is null and the list stays empty.
        val job = scope?.launch { viewModel.presetNamesForId.collect { adapter.affectedDecks = it } }
        removalDialog = AlertDialog.Builder(context)
            .setView(content)
            .setPositiveButton(R.string.remove_preset_confirm) { _, _ -> store.postEvent(PresetNameAction.Confirm) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> store.postEvent(PresetNameAction.Cancel) }
            .setOnCancelListener { store.postEvent(PresetNameAction.Dismiss) }
            .setOnDismissListener { job?.cancel() }
            .show()
    }
}
