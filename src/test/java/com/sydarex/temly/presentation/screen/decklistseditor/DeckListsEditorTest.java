/*
 * An end-to-end Robolectric check of the deck lists editor, opened from settings. It creates two
 * lists, checks that an empty name and a taken name are refused, saves, reopens the editor,
 * renames and recolours one list and removes the other, and saves again. Stored results are
 * checked with SQL counts on DeckListDb, measured against the count taken before the editor first
 * opens, so lists already in the database do not matter. A fresh AppContainer at the end checks
 * what a new start loads.
 */
package com.sydarex.temly.presentation.screen.decklistseditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.bootstrap.AppContainer;
import app.cards.DeckGroup;
import app.core.base.ActivityLifecycleTracker;
import app.core.base.HelpNavigator;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.R;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.common.mainactivity.MainActivity;
import com.sydarex.temly.presentation.screen.settings.SettingsScreens;
import deck.editor.ui.ColorPaletteKt;
import deck.editor.ui.DeckListsEditorScope;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DeckListsEditorTest {

    /**
     * The editor is opened through SettingsScreens with the scope supplier and the editor's id.
     */
    private static Fragment openEditor(AppContainer container, MainActivity activity) throws Exception {
        return SettingsScreens.open(container, activity,
                () -> DeckListsEditorScope.Factory.requireScope(), R.id.deckListsEditor);
    }

    /**
     * This waits a fixed time rather than for a result, so callers that need the new row still
     * wait on the row count themselves.
     */
    private static void create(Fragment editor, String name) throws Exception {
        EditText nameInput = editor.requireView().findViewById(R.id.newDeckListNameEditText);
        nameInput.setText(name);
        SettingsScreens.idle(150);
        editor.requireView().findViewById(R.id.createButton).performClick();
        SettingsScreens.idle(200);
    }

    private static RecyclerView rows(Fragment editor) {
        return editor.requireView().findViewById(R.id.deckListsRecycler);
    }

    private static String shownError(Fragment editor) {
        TextView error = editor.requireView().findViewById(R.id.nameErrorTextView);
        // The result is null while the error view is not visible, so a stale text in a hidden view
        // reads as no error.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    private static final String LISTS = "SELECT count(*) FROM DeckListDb";

    @Test
    public void deckListsAreCreatedRenamedRecoloredAndRemovedAndLoadedAgain() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        AppContainer container = AppStartTest.awaitContainer(app);
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        // This is the baseline for every later row and row-count check.
        long before = AppStartTest.count(container, LISTS);

        Fragment editor = openEditor(container, activity.get());
        create(editor, "Verbs");
        create(editor, "Temp");
        // RecyclerView's child count covers only the rows laid out, so this comparison holds while
        // all rows fit on screen.
        SettingsScreens.await(() -> rows(editor).getChildCount() == before + 2);
        // An empty name and a taken one are rejected with the check's message.
        create(editor, "");
        assertEquals(app.getString(R.string.deck_list_name_empty), shownError(editor));
        create(editor, "Verbs");
        assertEquals(app.getString(R.string.deck_list_name_occupied), shownError(editor));
        SettingsScreens.idle(200);
        // The two refused names added no row.
        assertEquals(before + 2, rows(editor).getChildCount());

        editor.requireView().findViewById(R.id.saveButton).performClick();
        // The save is checked in the database, not on the screen.
        SettingsScreens.awaitCount(container, "SELECT count(*) FROM DeckListDb WHERE name IN ('Verbs', 'Temp')", 2);
        // Saving closes the editor, and the next open must build a new screen.
        SettingsScreens.await(() -> SettingsScreens.shown(activity.get()) != editor);

        // Rename Verbs (once to the taken name Temp), recolor it and remove Temp.
        Fragment again = openEditor(container, activity.get());
        // After the reopen, the rows are loaded again from the saved state.
        SettingsScreens.await(() -> rows(again).getChildCount() == before + 2);
        View verbs = null;
        View temp = null;
        // The rows are found by their name text because their order is not fixed. If a name were
        // missing, its view would stay null and the lookups below would throw.
        for (int i = 0; i < rows(again).getChildCount(); i++) {
            View row = rows(again).getChildAt(i);
            String name = ((EditText) row.findViewById(R.id.deckListNameEditText)).getText().toString();
            if (name.equals("Verbs")) verbs = row;
            if (name.equals("Temp")) temp = row;
        }
        EditText verbsName = verbs.findViewById(R.id.deckListNameEditText);
        verbsName.setText("Temp");
        // The Done action submits the rename. Temp is taken, so the occupied error must appear.
        verbsName.onEditorAction(EditorInfo.IME_ACTION_DONE);
        SettingsScreens.await(() -> app.getString(R.string.deck_list_name_occupied).equals(shownError(again)));
        verbsName.setText("Irregular verbs");
        verbsName.onEditorAction(EditorInfo.IME_ACTION_DONE);
        verbs.findViewById(R.id.deckListColorButton).performClick();
        RecyclerView palette = again.requireView().findViewById(R.id.colorChooserRecycler);
        SettingsScreens.await(() -> palette.getChildCount() > 5);
        // The sixth palette entry is chosen, which is why the wait requires more than five
        // swatches.
        palette.getChildAt(5).performClick();
        temp.findViewById(R.id.removeDeckListButton).performClick();
        SettingsScreens.await(() -> rows(again).getChildCount() == before + 1);
        again.requireView().findViewById(R.id.saveButton).performClick();

        // The same palette index gives the colour value expected in the database.
        int color = ColorPaletteKt.getColors().get(5);
        SettingsScreens.awaitCount(container,
                "SELECT count(*) FROM DeckListDb WHERE name = 'Irregular verbs' AND color = " + color, 1);
        // Neither old name is left, because Verbs was renamed and Temp was removed.
        SettingsScreens.awaitCount(container, "SELECT count(*) FROM DeckListDb WHERE name IN ('Verbs', 'Temp')", 0);
        // The activity is destroyed before the reload, so the second container does not share the
        // screens.
        activity.pause().stop().destroy();

        // The next start loads the deck lists as saved.
        List<String> loaded = new ArrayList<>();
        // A second AppContainer over the same application stands in for the next start. The lists
        // are read from it, not from the running container.
        for (DeckGroup deckList : new AppContainer(app, new HelpNavigator(), new ActivityLifecycleTracker())
                .getGlobalState().getDeckLists()) {
            // Each list is keyed as name/colour, so both name and colour are checked in one
            // contains call.
            loaded.add(deckList.getName() + "/" + deckList.getColor());
        }
        assertEquals(before + 1, loaded.size());
        // Temp is checked under the palette's first colour.
        assertFalse(loaded.contains("Temp/" + ColorPaletteKt.getColors().get(0)));
        assertEquals(true, loaded.contains("Irregular verbs/" + color));
    }
}
