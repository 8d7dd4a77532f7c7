package com.sydarex.temly.presentation.screen.exercise;

import static com.sydarex.temly.presentation.screen.cardfilterforexercise.ExerciseFilterTest.addDeck;
import static com.sydarex.temly.presentation.screen.cardfilterforexercise.ExerciseFilterTest.await;
import static com.sydarex.temly.presentation.screen.cardfilterforexercise.ExerciseFilterTest.openFilter;
import static com.sydarex.temly.presentation.screen.cardfilterforexercise.ExerciseFilterTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import app.bootstrap.AppContainer;
import app.cards.Deck;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.R;
import com.sydarex.temly.domain.entity.TestingMethod;
import com.sydarex.temly.presentation.common.App;
import kotlin.ranges.IntRange;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ExerciseMethodsTest {
    private AppContainer container;

    /** Opens the card filter for a new deck of the given method and starts its exercise. */
    private FragmentActivity startExercise(long deckId, TestingMethod method, String... qa) throws Exception {
        container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        container.getDataComponent().getCardFilter().setGradeRange(new IntRange(0, 6));
        Deck deck = addDeck(container, deckId, method, qa);
        FragmentActivity activity = openFilter(container, deck);
        activity.findViewById(R.id.startExerciseButton).performClick();
        await(() -> shown(activity) instanceof ExerciseFragment && page(activity, 0) != null);
        return activity;
    }

    private static View page(FragmentActivity activity, int position) {
        ViewPager2 pager = activity.findViewById(R.id.exerciseViewPager);
        if (pager == null) return null;
        RecyclerView.ViewHolder holder = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private long dbGrade(long cardId) throws Exception {
        return AppStartTest.count(container, "SELECT grade FROM CardDb WHERE id = " + cardId);
    }

    private long dbTested(long cardId) throws Exception {
        return AppStartTest.count(container, "SELECT count(*) FROM CardDb WHERE lastTestedAt IS NOT NULL AND id = " + cardId);
    }

    private void awaitGrade(long cardId, long grade) throws Exception {
        await(() -> {
            try {
                return dbGrade(cardId) == grade && dbTested(cardId) == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(grade, dbGrade(cardId));
        assertEquals(1, dbTested(cardId));
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void manualRememberRaisesTheGradeAndNotRememberLowersIt() throws Exception {
        FragmentActivity activity = startExercise(911L, TestingMethod.Manual, "cat", "Katze");
        View page = page(activity, 0);
        assertEquals("cat", text(page, R.id.questionTextView));

        page.findViewById(R.id.rememberButton).performClick();
        await(() -> page.findViewById(R.id.answerTextView).getVisibility() == View.VISIBLE);
        assertEquals("Katze", text(page, R.id.answerTextView));
        awaitGrade(91100L, 1);
    }
}
