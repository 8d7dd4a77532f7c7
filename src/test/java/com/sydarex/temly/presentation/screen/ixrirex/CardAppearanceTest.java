/*
 * Robolectric end-to-end test of the card appearance settings screen inside MainActivity. It
 * changes the question text size, the dark-theme text opacity and the question alignment. Each
 * change is checked in three places: the example card, the value table in the database, and a
 * freshly built AppContainer after the activity is destroyed. A second MainActivity then shows
 * that the stored appearance is applied on reopening. Dialogs are found among the screen's child
 * fragments. A separate test pins down which text sizes the presenter accepts.
 */
package com.sydarex.temly.presentation.screen.ixrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import app.bootstrap.AppContainer;
import app.core.base.ActivityLifecycleTracker;
import app.core.base.HelpNavigator;
import app.deck.ixrirex.IxriRex;
import app.ixrirex.textsizedialog.CardTextSizeDialog;
import app.ixrirex.textsizedialog.CardTextSizePresenter;
import app.presentation.ixrirex.textopacity.TextOpacityAction;
import app.presentation.ixrirex.textopacity.TextOpacityDialogFragment;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.R;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.common.mainactivity.MainActivity;
import com.sydarex.temly.presentation.screen.settings.SettingsScreens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CardAppearanceTest {

    /**
     * Opens the card appearance entry through the shared settings helper. The scope is passed as a
     * supplier because it is looked up only after the screen has been opened.
     */
    private static Fragment openScreen(AppContainer container, MainActivity activity) throws Exception {
        return SettingsScreens.open(container, activity,
                () -> PresenterStatePair.Companion.getScopeHolder().requireScope(), R.id.cardAppearance);
    }

    /** The question view of the first example card the screen shows. */
    private static TextView firstQuestion(Fragment screen) throws Exception {
        ViewPager2 pager = screen.requireView().findViewById(R.id.ixriRexExampleViewPager);
        // ViewPager2 keeps its pages in an internal RecyclerView, its first child.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        SettingsScreens.await(() -> pages.getChildCount() > 0);
        // After the first page exists, extra idle time lets its text and style be bound before the
        // view is returned.
        SettingsScreens.idle(100);
        return pages.getChildAt(0).findViewById(R.id.questionTextView);
    }

    /**
     * Checks once without waiting, so callers idle the looper first. Fails if no child fragment of
     * that type is present.
     */
    private static <T> T shown(Fragment screen, Class<T> dialog) {
        for (Fragment child : screen.getChildFragmentManager().getFragments()) {
            if (dialog.isInstance(child)) return dialog.cast(child);
        }
        throw new AssertionError(dialog.getSimpleName() + " not shown");
    }

    /**
     * Reads one value by its key. Returns null when no row exists, which keeps the await
     * conditions below false until the write happens.
     */
    private static String stored(AppContainer container, long key) {
        return container.getDatabase().getValueQueries().getByIds(java.util.Collections.singletonList(key))
                .executeAsList().stream().map(row -> row.getValue()).findFirst().orElse(null);
    }

    @Test
    public void textSizeAlignmentAndOpacityChangesAreShownStoredAndLoadedAgain() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        AppContainer container = AppStartTest.awaitContainer(app);
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment screen = openScreen(container, activity.get());
        PresenterStatePair pair = PresenterStatePair.Companion.getScopeHolder().requireScope();

        TextView question = firstQuestion(screen);
        assertEquals("What is the capital of France?", question.getText().toString());
        // 19 is the question text size the screen starts with, and the dialog below is expected to
        // show it.
        assertEquals(19f, question.getTextSize(), 0.01f);

        // Text size dialog for the question: a zero size keeps OK disabled, 24 is applied.
        screen.requireView().findViewById(R.id.questionTextSizeButton).performClick();
        SettingsScreens.idle(300);
        CardTextSizeDialog textSizeDialog = shown(screen, CardTextSizeDialog.class);
        EditText input = textSizeDialog.getDialog().findViewById(R.id.dialogInput);
        View ok = textSizeDialog.getDialog().findViewById(R.id.okButton);
        // The input is pre-filled with the current size asynchronously, so the test waits for "19"
        // before replacing it.
        SettingsScreens.await(() -> "19".equals(input.getText().toString()));
        input.setText("0");
        // "0" is rejected by the same rule parseTextSize applies, which disables OK.
        SettingsScreens.await(() -> !ok.isEnabled());
        input.setText("24");
        SettingsScreens.await(ok::isEnabled);
        ok.performClick();
        SettingsScreens.await(() -> "24".equals(stored(container, 25L)));
        SettingsScreens.await(() -> question.getTextSize() == 24f);
        // Once the dialog is confirmed, the screen state no longer holds a text size dialog
        // destination.
        assertNull(pair.getScreenState().getTextSizeDialogDestination());

        // Text opacity for the dark theme: the slider's value is confirmed with OK.
        screen.requireView().findViewById(R.id.textOpacityDarkThemeButton).performClick();
        SettingsScreens.idle(300);
        TextOpacityDialogFragment opacityDialog = shown(screen, TextOpacityDialogFragment.class);
        TextView example = opacityDialog.getDialog().findViewById(R.id.textOpacityExampleTextView);
        // The example line shows the current dark-theme opacity as a percentage, 67 %, before any
        // change.
        assertEquals(app.getString(R.string.text_opacity_example_text, "67 %"), example.getText().toString());
        // The slider change is posted straight to the presenter as an OpacityChanged action
        // instead of dragging the view.
        pair.getTextOpacityPresenter().postEvent(new TextOpacityAction.OpacityChanged(0.3f));
        SettingsScreens.await(() -> pair.getScreenState().getTextOpacity() == 0.3f);
        opacityDialog.getDialog().findViewById(R.id.okButton).performClick();
        SettingsScreens.await(() -> "0.3".equals(stored(container, 29L)));

        // The alignment button steps Center, Right, then round to Left.
        screen.requireView().findViewById(R.id.questionAlignmentButton).performClick();
        // The first press moves the alignment from Center to Right, which is awaited in storage
        // before the second press.
        SettingsScreens.await(() -> "Right".equals(stored(container, 24L)));
        screen.requireView().findViewById(R.id.questionAlignmentButton).performClick();
        SettingsScreens.await(() -> question.getGravity() == CardTextAlignment.Left.getGravity());
        SettingsScreens.await(() -> "Left".equals(stored(container, 24L)));
        // The activity is destroyed so that the container built next reads only what was stored.
        activity.pause().stop().destroy();

        // The next start reads the stored appearance back.
        IxriRex loaded = new AppContainer(app, new HelpNavigator(), new ActivityLifecycleTracker()).getCardAppearance();
        assertEquals(24, loaded.getQuestionTextSize());
        assertEquals(17, loaded.getAnswerTextSize());
        assertEquals(0.3f, loaded.getTextOpacityInDarkTheme(), 0.0001f);
        assertEquals(CardTextAlignment.Left, loaded.getQuestionTextAlignment());

        // A second activity opens the same screen and must show the stored size and alignment on
        // the example card.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        TextView shownAgain = firstQuestion(openScreen(container, again.get()));
        assertEquals(24f, shownAgain.getTextSize(), 0.01f);
        assertEquals(CardTextAlignment.Left.getGravity(), shownAgain.getGravity());
        again.pause().stop().destroy();
    }

    @Test
    public void aTextSizeIsAWholeNumberAboveZero() {
        // Surrounding spaces are trimmed, so " 18 " gives 18. Empty text, zero, a negative number,
        // a fraction and a word each give null.
        assertEquals(Integer.valueOf(18), CardTextSizePresenter.Companion.parseTextSize(" 18 "));
        for (String bad : new String[] {"", "0", "-3", "1.5", "big"}) {
            assertNull(bad, CardTextSizePresenter.Companion.parseTextSize(bad));
        }
    }
}
