/*
 * A UI test of the autoplay card filter, using ExerciseFilterTest's addDeck, await and shown
 * helpers. It adds a deck of three cards, marks one as learned, and opens the filter screen
 * through the navigator inside MainActivity. It then toggles the learned and
 * available-for-exercise buttons and reads the matching-card count after each change. Starting
 * with no matches must show a toast, and starting with matches must open the player.
 */
package com.sydarex.temly.presentation.screen.cardfilterforautoplay;

import static com.sydarex.temly.presentation.screen.cardfilterforexercise.ExerciseFilterTest.addDeck;
import static com.sydarex.temly.presentation.screen.cardfilterforexercise.ExerciseFilterTest.await;
import static com.sydarex.temly.presentation.screen.cardfilterforexercise.ExerciseFilterTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import app.bootstrap.AppContainer;
import app.cards.Deck;
import app.core.ui.mvp.screen.filter.FilterScreenData;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.R;
import com.sydarex.temly.domain.entity.TestingMethod;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.common.mainactivity.MainActivity;
import com.sydarex.temly.presentation.screen.player.view.PlayerFragment;
import java.util.Collections;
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
public class AutoplayFilterTest {

    @Test
    public void theKindTogglesChangeTheCountAndStartPlaysTheMatchingCardsOrSaysThereAreNone() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        // Widens the grade range to 0..6 on the shared container's autoplay filter, so that only
        // the toggles under test change the count.
        container.getGlobalState().getAutoplayCardFilter().setGradeRange(new IntRange(0, 6));
        // Adds deck 921 with testing off and the three question/answer pairs given.
        Deck deck = addDeck(container, 921L, TestingMethod.Off, "red", "rot", "blue", "blau", "green", "gruen");
        // Marks the first card as learned after the deck is added, so it is left out of the first
        // count.
        deck.getCards().get(0).setLearned(true);

        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        container.getNavigator().openScreen(() -> FilterScreenData.Companion.create(Collections.singletonList(deck)));
        // The count text fills in asynchronously. The test waits until the filter fragment is
        // shown and the field exists and is non-empty before reading it.
        await(() -> shown(activity) instanceof CardFilterForAutoplayFragment
                && activity.findViewById(R.id.matchingCardsNumberTextView) != null
                && !((TextView) activity.findViewById(R.id.matchingCardsNumberTextView)).getText().toString().isEmpty());
        TextView number = activity.findViewById(R.id.matchingCardsNumberTextView);
        // Learned cards are left out until their toggle is on.
        assertEquals("2", number.getText().toString());
        activity.findViewById(R.id.learnedButton).performClick();
        await(() -> number.getText().toString().equals("3"));
        assertEquals("3", number.getText().toString());

        // With only awaiting cards switched on, none of these untested (due) cards match, and start says so.
        activity.findViewById(R.id.learnedButton).performClick();
        activity.findViewById(R.id.availableForExerciseButton).performClick();
        await(() -> number.getText().toString().equals("0"));
        // With a count of 0, start shows a toast and stays on the filter screen.
        activity.findViewById(R.id.startPlayingButton).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No card matches the filter conditions", ShadowToast.getTextOfLatestToast());

        // Turning the awaiting toggle off again, with learned still off, brings the count back to
        // the two unlearned cards.
        activity.findViewById(R.id.availableForExerciseButton).performClick();
        await(() -> number.getText().toString().equals("2"));
        activity.findViewById(R.id.startPlayingButton).performClick();
        // With cards matching, start opens the player.
        await(() -> shown(activity) instanceof PlayerFragment);
        assertTrue(shown(activity) instanceof PlayerFragment);
    }
}
