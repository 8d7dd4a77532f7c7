/*
 * Robolectric tests of the home screen's exercise and autoplay buttons with one seeded deck, where
 * that deck's state decides which screen or dialog appears. Each test puts a single-card deck into
 * the container's global state, runs the bootstrapper and starts MainActivity. It then replays the
 * same press, tap-first-row, press sequence through press. The result is found by polling, because
 * neither screens nor dialogs appear synchronously. Screens are looked up in the nav host's child
 * fragment manager and dialogs in the home fragment's own child manager.
 */
package com.sydarex.temly.presentation.screen.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import app.bootstrap.AppContainer;
import app.cards.Card;
import app.diff.ReadOnlyList;
import com.soywiz.klock.DateTime;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.R;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.common.mainactivity.MainActivity;
import com.sydarex.temly.presentation.screen.exercise.ExerciseFragment;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import soldatro.noexercise.NoExerciseCardDialog;

/** The home exercise button: a selection of decks starts the exercise (the card filter only for many cards), or shows the no-exercise-card dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HomeExerciseTest {

    /**
     * Polls up to 400 times with a 25 ms sleep, about ten seconds in all, and idles the main
     * looper between tries so posted work can produce the value. It returns the first non-null
     * result and fails with "not shown" otherwise.
     */
    private static <T> T await(Supplier<T> found) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            T value = found.get();
            if (value != null) return value;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        throw new AssertionError("not shown");
    }

    /**
     * Yields the first fragment of the type that is actually on screen: it must have a view, or be
     * a DialogFragment whose dialog exists. Otherwise it yields null, so await keeps polling.
     */
    private static <T extends Fragment> Supplier<T> shown(Supplier<FragmentManager> manager, Class<T> type) {
        return () -> manager.get().getFragments().stream().filter(type::isInstance).map(type::cast)
                .filter(f -> f.getView() != null || (f instanceof androidx.fragment.app.DialogFragment
                        && ((androidx.fragment.app.DialogFragment) f).getDialog() != null))
                .findFirst().orElse(null);
    }

    /** Starts the app with one deck of this card, selects the deck for exercise and presses exercise again. */
    private static MainActivity exercise(Card card) throws Exception {
        return press(R.id.exerciseButton, card);
    }

    /**
     * The same three steps serve any button. The main looper is idled after the first press and
     * after the row tap so that each click's posted work has run before the next click.
     */
    private static MainActivity press(int button, Card card) throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        // Replaces every deck with a single deck, id 500, so the first row of the list is this
        // card's deck.
        container.getGlobalState().setDecks(new ReadOnlyList<>(Collections.singletonList(
                HomeTestDecks.deck(500L, "Exercise deck", card))));
        container.getBootstrapper().execute();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity's views may not exist right after setup, so even the recycler is looked up
        // by polling.
        RecyclerView decks = await(() -> activity.findViewById(R.id.decksRecycler));
        View row = await(() -> {
            // Robolectric does not lay out views by itself, and without measure and layout the
            // recycler has no child rows. The 1080 by 4000 box is large enough for the one row.
            decks.measure(0, 0);
            decks.layout(0, 0, 1080, 4000);
            return decks.getChildAt(0);
        });
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(button).performClick();
        return activity;
    }

    /**
     * Screens live in the child fragment manager of the nav host, not in the activity's own
     * manager.
     */
    private static FragmentManager navFragments(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainActivityHostFragment).getChildFragmentManager();
    }

    @Test
    public void aDeckWithNoDueCardShowsWhenItsNextCardIsDue() throws Exception {
        Card card = HomeTestDecks.card(501L, false);
        // DateTime is a Kotlin inline class, so it is wrapped from epoch milliseconds through its
        // box-impl method. The setter's JVM name carries a mangled suffix, which is why it is
        // matched by prefix.
        Method box = DateTime.class.getMethod("box-impl", double.class);
        for (Method method : Card.class.getMethods()) {
            // Setting lastTestedAt to now makes the only card not due, which leads to the
            // no-exercise-card dialog instead of the exercise.
            if (method.getName().startsWith("setLastTestedAt")) method.invoke(card, box.invoke(null, (double) System.currentTimeMillis()));
        }
        MainActivity activity = exercise(card);

        HomeFragment home = await(shown(() -> navFragments(activity), HomeFragment.class));
        NoExerciseCardDialog dialog = await(shown(home::getChildFragmentManager, NoExerciseCardDialog.class));
        TextView time = dialog.getDialog().findViewById(R.id.timeTextView);
        // The time text is filled in after the dialog shows, so the test waits for the " & "
        // separator before checking the format.
        await(() -> time.getText().toString().contains(" & ") ? time : null);
        // The expected shape is two amounts, each with a unit word, joined by " & ".
        assertTrue(time.getText().toString(), time.getText().toString().matches("\\d+ \\w+ & \\d+ \\w+"));
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.goToDeckSettingsButton).getVisibility());
    }

    @Test
    public void aDeckWithFewDueCardsStartsTheExerciseAtOnce() throws Exception {
        // A single card that was never tested counts as a few due cards, so the exercise opens
        // without the card filter.
        MainActivity activity = exercise(HomeTestDecks.card(502L, false));
        await(shown(() -> navFragments(activity), ExerciseFragment.class));
    }

    @Test
    public void autoplayWithADeckSelectedGoesToTheAutoplayCardFilter() throws Exception {
        // Autoplay with a selected deck opens its own card filter, even for a single card.
        MainActivity activity = press(R.id.autoplayButton, HomeTestDecks.card(503L, false));
        await(shown(() -> navFragments(activity), com.sydarex.temly.presentation.screen.cardfilterforautoplay.CardFilterForAutoplayFragment.class));
    }
}
