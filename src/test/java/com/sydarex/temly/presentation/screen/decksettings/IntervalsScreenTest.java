/*
 * A Robolectric test of the intervals screen, which lists a header, one row per grade and a
 * footer. The first test adds and removes a grade and edits grade 1's interval through
 * ModifyIntervalDialog. It then turns the intervals off, checking the row count of the deck's
 * interval scheme after each step. The second test checks the tip in the header and its close
 * button. The row helper scrolls a position into view and waits for its holder, and text reads a
 * view inside such a row.
 */
package com.sydarex.temly.presentation.screen.decksettings;

import static com.sydarex.temly.presentation.screen.decksettings.DeckSettingsScreens.PREFERENCE;
import static com.sydarex.temly.presentation.screen.decksettings.DeckSettingsScreens.await;
import static com.sydarex.temly.presentation.screen.decksettings.DeckSettingsScreens.awaitCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.intervals.di.IntervalsScope;
import app.intervals.di.TipEditorState;
import com.sydarex.temly.R;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.screen.intervals.IntervalsFragment;
import com.sydarex.temly.presentation.screen.intervals.modifyinterval.ModifyIntervalDialog;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class IntervalsScreenTest {
    /**
     * Counts every interval row in the scheme that the deck's preference row points to; the tests
     * expect 6 at the start and 7 after an add.
     */
    private static final String INTERVALS = "SELECT count(*) FROM IntervalDb WHERE intervalSchemeId = "
            + "(SELECT intervalSchemeId FROM ExercisePreferenceDb WHERE id = " + PREFERENCE + ")";
    /**
     * Turning intervals off leaves the preference row with no scheme at all, not with an empty
     * scheme.
     */
    private static final String SCHEME_OFF =
            "SELECT count(*) FROM ExercisePreferenceDb WHERE intervalSchemeId IS NULL AND id = " + PREFERENCE;

    @After
    public void finish() throws Exception {
        DeckSettingsScreens.finish();
    }

    @Test
    public void intervalsAreAddedRemovedModifiedAndTurnedOff() throws Exception {
        DeckSettingsScreens.start();
        DeckSettingsScreens.openDeckSettings();
        // Opens the screen with a scope made here instead of through the settings row, unlike the
        // second test.
        IntervalsFragment screen = DeckSettingsScreens.open(
                () -> IntervalsScope.Factory.create(new TipEditorState(null)), IntervalsFragment.class);
        RecyclerView list = screen.requireView().findViewById(R.id.intervalsRecyclerView);
        // Header, the default scheme's six intervals (grades 0 to 5), footer.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8);
        // Position 1 is the first grade row, grade 0, right under the header at position 0.
        assertEquals("8 hours", text(list, 1, R.id.intervalTextView));

        // Position 7 is the footer when there are 8 items; its add button appends the next grade.
        row(list, 7).findViewById(R.id.addIntervalButton).performClick();
        await(() -> list.getAdapter().getItemCount() == 9);
        // The new grade 6 takes position 7 and pushes the footer to position 8.
        assertEquals("6", text(list, 7, R.id.gradeTextView));
        assertEquals("6 months", text(list, 7, R.id.intervalTextView));
        awaitCount(INTERVALS, 7);

        // After the add, the footer sits at position 8, so its remove button is pressed.
        row(list, 8).findViewById(R.id.removeIntervalButton).performClick();
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8);
        // The last interval goes; grade 0, which new cards have, keeps its interval.
        assertEquals("0", text(list, 1, R.id.gradeTextView));
        // The list is back to 8 items with grades 0 to 5 at positions 1 to 6.
        assertEquals("5", text(list, 6, R.id.gradeTextView));
        awaitCount(INTERVALS, 6);

        // Grade 1's interval becomes 3 hours; an empty number is refused first.
        row(list, 2).performClick();
        ModifyIntervalDialog dialog = DeckSettingsScreens.awaitScreen(ModifyIntervalDialog.class);
        Dialog window = dialog.getDialog();
        EditText number = window.findViewById(R.id.numberEditText);
        // Grade 1's current number is shown as "2" before it is edited.
        await(() -> number.getText().toString().equals("2"));
        number.setText("");
        // An empty number disables OK, so no interval can be saved without a value.
        await(() -> !window.findViewById(R.id.okButton).isEnabled());
        number.setText("3");
        NumberPicker unit = window.findViewById(R.id.unitPicker);
        // setValue alone only moves the picker; pick then fires the change that the dialog listens
        // to.
        unit.setValue(1);
        pick(unit, 1);
        await(() -> window.findViewById(R.id.okButton).isEnabled());
        window.findViewById(R.id.okButton).performClick();
        await(() -> text(list, 2, R.id.intervalTextView).equals("3 hours"));
        // 1.08E7 matches 3 hours in milliseconds (3 × 3600 × 1000).
        awaitCount("SELECT count(*) FROM IntervalDb WHERE grade = 1 AND value = '0,1.08E7' AND intervalSchemeId = "
                + "(SELECT intervalSchemeId FROM ExercisePreferenceDb WHERE id = " + PREFERENCE + ")", 1);

        // The switch lives in the header row, so turning it off leaves only that header (1 item).
        row(list, 0).findViewById(R.id.intervalsSwitch).performClick();
        await(() -> list.getAdapter().getItemCount() == 1);
        awaitCount(SCHEME_OFF, 1);
        // The dialog has already gone after OK, so nothing is left attached when the intervals are
        // turned off.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void theIntervalsScreenShowsItsTipAndItsCloseButtonHidesIt() throws Exception {
        DeckSettingsScreens.start();
        DeckSettingsScreens.openDeckSettings();
        // This test opens the screen by clicking the deck-settings row, so the tip shown is the
        // one a user sees.
        IntervalsFragment screen = DeckSettingsScreens.openRow(R.id.intervalsButton, IntervalsFragment.class);
        RecyclerView list = screen.requireView().findViewById(R.id.intervalsRecyclerView);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8);
        await(() -> row(list, 0).findViewById(R.id.tipIncludeView).getVisibility() == View.VISIBLE);
        assertEquals("Each grade has an interval: how long a card waits before it is asked again.",
                text(list, 0, R.id.tipTextView));

        // After the close click the tip view is GONE rather than INVISIBLE, so it no longer takes
        // up space in the header.
        row(list, 0).findViewById(R.id.closeTipButton).performClick();
        await(() -> row(list, 0).findViewById(R.id.tipIncludeView).getVisibility() == View.GONE);
    }

    /**
     * Reads the text of one view inside the row at the given position, waiting for that row
     * through row.
     */
    private static String text(RecyclerView list, int row, int view) throws Exception {
        return ((TextView) row(list, row).findViewById(view)).getText().toString();
    }

    /** The row at this position, scrolled into view. */
    private static android.view.View row(RecyclerView list, int position) throws Exception {
        // A RecyclerView only has holders for laid-out rows, so the position is scrolled to first;
        // far rows such as the footer would otherwise never appear.
        list.scrollToPosition(position);
        return await(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            // Null while the row is not yet bound, so the lookup is retried.
            return holder == null ? null : holder.itemView;
        });
    }

    /** NumberPicker.setValue does not call the listener; the user's scroll does. */
    private static void pick(NumberPicker picker, int value) throws Exception {
        // Calls the picker's private notifyChange(old, new) by reflection; 0 is passed as the old
        // value and value as the new one.
        java.lang.reflect.Method notify = NumberPicker.class.getDeclaredMethod("notifyChange", int.class, int.class);
        notify.setAccessible(true);
        notify.invoke(picker, 0, value);
    }
}
