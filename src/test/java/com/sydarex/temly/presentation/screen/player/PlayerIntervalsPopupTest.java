/*
 * Robolectric test of the player's grade popup. It opens the player screen through the navigator
 * for a one-card deck. It clicks the grade button, picks a grade in the intervals popup, and
 * checks the button text and the card's row in the database. Every step polls through waitFor,
 * because the screen, the popup and the write all happen after posted work runs.
 */
package com.sydarex.temly.presentation.screen.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.bootstrap.AppContainer;
import app.cards.Card;
import app.cards.Deck;
import app.export.DeckActionsTest;
import app.player.di.PlayerScope;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.R;
import com.sydarex.temly.domain.schedule.player.PlayerEditor;
import com.sydarex.temly.domain.schedule.player.PlayerItem;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.common.mainactivity.MainActivity;
import com.sydarex.temly.presentation.screen.player.view.PlayerFragment;
import java.util.Collections;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The player's grade button opens the intervals popup; a grade picked there is the card's grade.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PlayerIntervalsPopupTest {

    @Test
    public void aGradePickedInTheIntervalsPopupIsSavedForTheShownCard() throws Exception {
        AppContainer container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStartTest.awaitInitialDeck(container);
        Deck deck = DeckActionsTest.addDeck(container, "Player", "q1");
        Card card = deck.getCards().get(0);
        // The player is opened for a single item at position 0, the same way other screens open
        // it, through a PlayerScope factory.
        container.getNavigator().openScreen(() -> PlayerScope.Factory.createForState(new PlayerEditor.ExerciseQuestionState(
                Collections.singletonList(new PlayerItem(card, deck, false, true, false)), 0, 0, false)));
        // The screen counts as ready only once its presenter is attached, not just when the
        // fragment exists.
        waitFor(() -> shown(activity) instanceof PlayerFragment && ((PlayerFragment) shown(activity)).getPresenter() != null);
        TextView gradeButton = activity.findViewById(R.id.gradeButton);
        // Before any change the button shows the card's current grade.
        waitFor(() -> String.valueOf(card.getGrade()).contentEquals(gradeButton.getText()));

        gradeButton.performClick();
        // The popup is not part of the view tree, so it is taken from Robolectric's record of the
        // latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView intervals = popup.getContentView().findViewById(R.id.intervalsRecycler);
        // The popup lists six grades. Row index equals grade, which is why the card's current
        // grade indexes the selected row and row 5 is grade 5.
        waitFor(() -> popup.isShowing() && intervals.getChildCount() == 6);
        assertTrue(intervals.getChildAt(card.getGrade()).isSelected());
        intervals.getChildAt(5).performClick();

        waitFor(() -> !popup.isShowing() && "5".contentEquals(gradeButton.getText()));
        // The pick must also reach the CardDb row of this card id.
        waitFor(() -> AppStartTest.count(container, "SELECT count(*) FROM CardDb WHERE grade = 5 AND id = " + card.getId()) == 1);
    }

    /**
     * The current screen is the primary navigation fragment inside the activity's primary
     * navigation fragment, the nav host.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Idles the main looper before each check, so a condition made true by posted work passes on
     * the first try. Gives up after 400 tries of 25 ms.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("condition not met");
    }
}
