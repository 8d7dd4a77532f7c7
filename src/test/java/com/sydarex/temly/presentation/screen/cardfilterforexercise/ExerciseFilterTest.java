/*
 * Robolectric checks of the exercise card filter screen, with static helpers that
 * FilterDialogsTest reuses. addDeck puts a deck into the container's global state, openFilter
 * starts MainActivity and has the navigator open the filter screen for that deck, and await pumps
 * the main looper until a condition holds. The test changes the grade range on the container's
 * card filter both before and after the screen opens. It reads the matching count each time, then
 * taps start while no card matches.
 */
package com.sydarex.temly.presentation.screen.cardfilterforexercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import app.bootstrap.AppContainer;
import app.cards.Card;
import app.cards.Card2;
import app.cards.Deck;
import app.cards.importer.CardPrototype;
import app.diff.ReadOnlyList;
import app.exercise.cardfilter.CardFilterForExerciseScope;
import app.quiz.hint.DeckSession;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.R;
import com.sydarex.temly.domain.entity.TestingMethod;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.common.mainactivity.MainActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import kotlin.ranges.IntRange;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ExerciseFilterTest {

    /** Idles the main looper until the condition holds (the app works on its own threads too). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, and there are at most 200 rounds of 25 ms,
        // so about five seconds. Nothing is thrown when time runs out, so the caller's assertions
        // report the failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more idle runs even when the condition already held, so work posted just before is
        // still processed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds a deck of these question/answer pairs, tested by the given method, to the app's decks. */
    public static Deck addDeck(AppContainer container, long id, TestingMethod method, String... qa) {
        List<Card> cards = new ArrayList<>();
        // The arguments are read in pairs, so an even count is required: with an odd count, qa[i +
        // 1] would run past the end.
        for (int i = 0; i < qa.length; i += 2) {
            // Card ids are id * 100 + i. For deck 901 with three pairs this gives 90100, 90102 and
            // 90104.
            cards.add(new CardPrototype(id * 100 + i, qa[i], qa[i + 1], false).toCard());
        }
        // The testing method is set on the value that copy() returns, not on the object
        // getDefault() gives.
        Card2 settings = Card2.Companion.getDefault().copy();
        settings.setTestingMethod(method);
        Deck deck = new Deck(id, "deck " + id, new ReadOnlyList<>(cards), settings);
        // A new list is built and set as a fresh ReadOnlyList, so the deck reaches the global
        // state through setDecks rather than by changing the list that getDecks returned.
        List<Deck> decks = new ArrayList<>(container.getGlobalState().getDecks());
        decks.add(deck);
        container.getGlobalState().setDecks(new ReadOnlyList<>(decks));
        return deck;
    }

    /** Starts the app and opens the card filter for the deck, as the home screen's exercise button does. */
    public static FragmentActivity openFilter(AppContainer container, Deck deck) throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen's state holds only this deck and the container's own CardFilter object, so
        // later changes to that filter reach the open screen.
        container.getNavigator().openScreen(() -> CardFilterForExerciseScope.Factory.create(
                new DeckSession.State(Collections.singletonList(deck), container.getGlobalState().getCardFilter())));
        // The wait covers both the fragment becoming the current one and the first count being
        // written, so callers can read the count at once.
        await(() -> shown(activity) instanceof CardFilterForExerciseFragment
                && !((TextView) activity.findViewById(R.id.matchingCardsNumberTextView)).getText().toString().isEmpty());
        return activity;
    }

    public static Fragment shown(FragmentActivity activity) {
        // This is null until the navigation host is attached. The shown screen is the primary
        // navigation fragment of the host's child manager.
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.mainActivityHostFragment);
        return host == null ? null : host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void theFilterCountsTheDecksMatchingCardsAndANoMatchStartSaysSo() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        Deck deck = addDeck(container, 901L, TestingMethod.Manual, "cat", "Katze", "dog", "Hund", "bird", "Vogel");
        deck.getCards().get(0).setGrade(4);
        // IntRange is inclusive, so 0..6 takes grade 4 and both grade-0 cards, and all three
        // match.
        container.getGlobalState().getCardFilter().setGradeRange(new IntRange(0, 6));

        FragmentActivity activity = openFilter(container, deck);
        TextView number = activity.findViewById(R.id.matchingCardsNumberTextView);
        assertEquals("3", number.getText().toString());
        assertEquals("cards match", ((TextView) activity.findViewById(R.id.matchingCardsLabelTextView)).getText().toString());

        // Grades 5 to 6 leave none of the cards (grades 4, 0, 0).
        container.getGlobalState().getCardFilter().setGradeRange(new IntRange(5, 6));
        // The count follows the filter change without the screen being reopened.
        await(() -> number.getText().toString().equals("0"));
        assertEquals("0", number.getText().toString());

        // Start is tapped while the count reads 0.
        activity.findViewById(R.id.startExerciseButton).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No card matches the filter conditions", ShadowToast.getTextOfLatestToast());
        // The filter screen is still the current one, so a start with no match does not navigate
        // away.
        assertNotNull(shown(activity));
        assertEquals(CardFilterForExerciseFragment.class, shown(activity).getClass());
    }
}
