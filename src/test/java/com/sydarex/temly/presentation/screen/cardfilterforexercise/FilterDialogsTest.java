/*
 * Robolectric checks of the card limit and "last tested" dialogs on the exercise filter screen.
 * start puts the container's shared filter back to a state where all three cards of a new deck
 * match, backdates one card's last test by three days, and opens the filter screen through
 * ExerciseFilterTest's helpers. openDialog taps a screen button and waits for the dialog fragment
 * of the given type to be usable. Each test changes one setting in its dialog, then waits for the
 * matching count and checks the stored filter value.
 */
package com.sydarex.temly.presentation.screen.cardfilterforexercise;

import static com.sydarex.temly.presentation.screen.cardfilterforexercise.ExerciseFilterTest.addDeck;
import static com.sydarex.temly.presentation.screen.cardfilterforexercise.ExerciseFilterTest.await;
import static com.sydarex.temly.presentation.screen.cardfilterforexercise.ExerciseFilterTest.openFilter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import app.bootstrap.AppContainer;
import app.cards.Card;
import app.cards.Deck;
import app.quiz.hint.CardFilter;
import com.soywiz.klock.DateTime;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.R;
import com.sydarex.temly.domain.entity.TestingMethod;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.screen.cardfilterforexercise.cardlimit.CardLimitDialog;
import com.sydarex.temly.presentation.screen.lasttested.LastTestedFilterDialog;
import java.lang.reflect.Method;
import kotlin.ranges.IntRange;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class FilterDialogsTest {

    /**
     * The wait needs three things: a fragment of that type among the host's children, its Dialog
     * created, and the dialog's OK button enabled. If several fragments match, the last one in the
     * list is taken.
     */
    private static Dialog openDialog(FragmentActivity activity, int button, Class<?> type) throws InterruptedException {
        activity.findViewById(button).performClick();
        // A one-element array lets the lambda store the fragment it finds, because a captured
        // local variable cannot be reassigned.
        Fragment[] found = new Fragment[1];
        await(() -> {
            Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.mainActivityHostFragment);
            for (Fragment f : host.getChildFragmentManager().getFragments()) if (type.isInstance(f)) found[0] = f;
            return found[0] != null && ((DialogFragment) found[0]).getDialog() != null
                    && ((DialogFragment) found[0]).getDialog().findViewById(R.id.okButton).isEnabled();
        });
        return ((DialogFragment) found[0]).getDialog();
    }

    private static FragmentActivity start(AppContainer container) throws Exception {
        CardFilter filter = container.getGlobalState().getCardFilter();
        // The grade range is 0..6 and the limit is -1, with both last-tested bounds cleared. Each
        // test first asserts that all three cards count under these settings.
        filter.setGradeRange(new IntRange(0, 6));
        filter.setLimit(-1);
        filter.setLastTestedFromTimeAgo(null);
        filter.setLastTestedToTimeAgo(null);
        Deck deck = addDeck(container, 931L, TestingMethod.Manual, "cat", "Katze", "dog", "Hund", "bird", "Vogel");
        // DateTime is an inline class: its Java names are mangled.
        Object now = DateTime.class.getMethod("box-impl", double.class).invoke(null, (double) System.currentTimeMillis() - 3 * 24 * 3600_000.0);
        // Only the first card is given the boxed time, 3 × 24 × 3,600,000 = 259,200,000 ms before
        // now. The other two cards stay untested. The setter is found by its name prefix, and each
        // public method that matches is invoked.
        for (Method method : Card.class.getMethods()) {
            if (method.getName().startsWith("setLastTestedAt")) method.invoke(deck.getCards().get(0), now);
        }
        return openFilter(container, deck);
    }

    @Test
    public void theCardLimitDialogCapsTheCount() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        FragmentActivity activity = start(container);
        TextView number = activity.findViewById(R.id.matchingCardsNumberTextView);
        assertEquals("3", number.getText().toString());

        Dialog dialog = openDialog(activity, R.id.limitButton, CardLimitDialog.class);
        // This taps the dialog's own view with the id limitButton, which is a different view from
        // the screen button that opened the dialog. The tap comes before the limit is typed.
        dialog.findViewById(R.id.limitButton).performClick();
        ((EditText) dialog.findViewById(R.id.limitEditText)).setText("1");
        // OK may only become enabled after the typed text is processed, so the click waits for it.
        await(() -> dialog.findViewById(R.id.okButton).isEnabled());
        dialog.findViewById(R.id.okButton).performClick();
        // The three matching cards are capped at one by the limit.
        await(() -> number.getText().toString().equals("1"));
        // The limit is written into the container's CardFilter, not just shown on screen.
        assertEquals(1, container.getGlobalState().getCardFilter().getLimit());
        assertEquals("1", number.getText().toString());
    }

    @Test
    public void theLastTestedDialogLeavesOutCardsTestedSinceItsBound() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        FragmentActivity activity = start(container);
        TextView number = activity.findViewById(R.id.matchingCardsNumberTextView);
        assertEquals("3", number.getText().toString());

        // "Last tested to": the newer bound, which the dialog offers as 7 days ago.
        Dialog dialog = openDialog(activity, R.id.lastTestedToButton, LastTestedFilterDialog.class);
        // The dialog opened from the "to" button is titled for that bound.
        assertEquals("Last tested to", ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
        dialog.findViewById(R.id.specificTimeFrame).performClick();
        // The value field can be read only once the specific time frame choice has enabled it.
        await(() -> dialog.findViewById(R.id.valueEditText).isEnabled());
        assertEquals("7", ((EditText) dialog.findViewById(R.id.valueEditText)).getText().toString());
        dialog.findViewById(R.id.okButton).performClick();

        // The card tested 3 days ago is newer than the bound; the two untested ones stay.
        await(() -> number.getText().toString().equals("2"));
        // The card tested three days ago falls inside the last seven days, so it is left out, and
        // 3 matching cards become 2.
        assertEquals("2", number.getText().toString());
        // Only the "to" bound was set, so the "from" bound stays null.
        assertNull(container.getGlobalState().getCardFilter().getLastTestedFromTimeAgo());
    }
}
