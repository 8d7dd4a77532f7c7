/*
 * Drives the app under Robolectric from the toolbar's help item to the grades-and-intervals
 * article, then plays its example exercise in four steps: a forgotten card, a switch to
 * remembered, a grade picked in the interval popup, and one more miss. The single test and the
 * three view lookups share the activity field. Every step goes through waitFor, which pumps the
 * main looper until the card list and the grade button reach the expected state. The steps must
 * run in this order, because each tap relies on the state the previous wait confirmed.
 */
package com.sydarex.temly.presentation.screen.helparticle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.R;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.common.mainactivity.MainActivity;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The grades-and-intervals article, opened from the help list, with its example exercise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class GradesAndIntervalsArticleTest {
    /**
     * Set once by the test; helpList, cards and gradeButton read it, so they only work after the
     * activity is built.
     */
    private MainActivity activity;

    @Test
    public void theExampleRetestsAForgottenCardAndTakesAGradeSetByHand() throws Exception {
        // The activity is built only after the app container is ready.
        AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The help item is looked up on the toolbar's menu, which may be filled in after setup
        // returns, so the wait checks both the toolbar and the item.
        waitFor(() -> activity.findViewById(R.id.toolbar) != null
                && ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.helpMenuItem) != null);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.helpMenuItem, 0);
        // The list is expected to hold one row per HelpArticle value in enum order, which is why
        // the next line picks the row by ordinal.
        waitFor(() -> helpList() != null && helpList().getChildCount() == HelpArticle.values().length);
        helpList().getChildAt(HelpArticle.GradesAndIntervals.ordinal()).performClick();
        // Starting state of the example: one card, with the grade button showing 3.
        waitFor(() -> cards() != null && cards().getChildCount() == 1 && "3".contentEquals(gradeButton().getText()));

        // A forgotten card loses a grade and comes again at the end, marked as asked again.
        cards().getChildAt(0).findViewById(R.id.notRememberButton).performClick();
        // A miss lowers the grade from 3 to 2 and appends a second copy of the card, so the list
        // grows from 1 to 2 rows.
        waitFor(() -> cards().getChildCount() == 2 && "2".contentEquals(gradeButton().getText()));
        // The appended copy at index 1 carries the visible label.
        assertEquals(View.VISIBLE, cards().getChildAt(1).findViewById(R.id.cardLabelTextView).getVisibility());
        // The answered original at index 0 now shows its answer.
        assertEquals(View.VISIBLE, cards().getChildAt(0).findViewById(R.id.answerTextView).getVisibility());

        // Switching the first answer to "remember" drops the waiting copy and raises the grade from 3.
        cards().getChildAt(0).findViewById(R.id.rememberButton).performClick();
        // Changing the answer removes the copy (2 rows back to 1), and the grade becomes 4, one
        // above the 3 the card started from.
        waitFor(() -> cards().getChildCount() == 1 && "4".contentEquals(gradeButton().getText()));

        // The grade picker lists the intervals of every grade; a picked grade is shown underlined.
        gradeButton().performClick();
        // The popup is read as the application's latest popup window, so this must follow the
        // click directly.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView intervals = popup.getContentView().findViewById(R.id.intervalsRecycler);
        // Six rows line up with grades 0 to 5: row 4 is selected while the button shows 4, and
        // tapping row 1 sets grade 1.
        waitFor(() -> popup.isShowing() && intervals.getChildCount() == 6);
        assertEquals("21 days", ((TextView) intervals.getChildAt(3).findViewById(R.id.waitingPeriodTextView)).getText().toString());
        assertTrue(intervals.getChildAt(4).isSelected());
        intervals.getChildAt(1).performClick();
        waitFor(() -> !popup.isShowing() && "1".contentEquals(gradeButton().getText()));
        // Underlining is checked as a bit of the paint flags.
        assertTrue((gradeButton().getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);

        // Answers no longer change a grade set by hand.
        cards().getChildAt(0).findViewById(R.id.notRememberButton).performClick();
        // The miss still appends a retest copy, but the grade set by hand stays at 1.
        waitFor(() -> cards().getChildCount() == 2);
        assertEquals("1", gradeButton().getText().toString());
    }

    private RecyclerView helpList() {
        return activity.findViewById(R.id.helpArticleRecyclerView);
    }

    private RecyclerView cards() {
        return activity.findViewById(R.id.recycler);
    }

    private Button gradeButton() {
        return activity.findViewById(R.id.gradeButton);
    }

    /**
     * Polls up to 800 times. Each round runs the main looper, checks the condition and sleeps 25
     * ms, which is about 20 seconds in all before the AssertionError. A condition that is already
     * true returns after one idle and no sleep. An exception thrown by the condition ends the wait
     * at once.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("condition not met");
    }
}
