/*
 * Binds SearchResultsAdapter rows in a Robolectric context and checks what each row view shows and
 * where its clicks go. One view holder is bound twice: first to card 8, whose boolean flags are
 * both true, and then to card 7, whose flags are both false. So the second bind must also hide the
 * check icon again, and it must hand card 7's id to the click callbacks.
 */
package app.search.results;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import app.core.base.ItemViewHolder;
import com.sydarex.temly.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsAdapterTest {
    @Test
    public void bindShowsFoundCardHighlightedAndSelectionAndForwardsClicks() {
        Context context = RuntimeEnvironment.getApplication();
        List<Long> clicked = new ArrayList<>();
        List<Long> longClicked = new ArrayList<>();
        // The two Kotlin callbacks record the card ids they receive and return Unit.
        SearchResultsAdapter adapter = new SearchResultsAdapter(
                id -> { clicked.add(id); return kotlin.Unit.INSTANCE; },
                id -> { longClicked.add(id); return kotlin.Unit.INSTANCE; });
        adapter.setCards(Arrays.asList(
                new SelectableSearchCard(7L, "gato", "cat", false, 3, "cat", false),
                new SelectableSearchCard(8L, "chat", "cat", true, 5, "cat", true)));
        assertEquals(2, adapter.getItemCount());

        // A plain FrameLayout serves as parent and view type 0 is passed as it stands.
        ItemViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 1);
        View item = holder.itemView;
        TextView answer = item.findViewById(R.id.answerTextView);
        assertEquals("cat", answer.getText().toString());
        // Exactly one BackgroundColorSpan lies over characters 0 to 3 of the answer "cat", the
        // text that was searched.
        assertEquals(1, ((Spanned) answer.getText()).getSpans(0, 3, BackgroundColorSpan.class).length);
        assertEquals(false, answer.isEnabled());
        assertEquals("5", ((TextView) item.findViewById(R.id.gradeIcon)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.checkIcon).getVisibility());

        adapter.onBindViewHolder(holder, 0);
        assertEquals("gato", ((TextView) item.findViewById(R.id.questionTextView)).getText().toString());
        // Rebinding to card 7 hides the check icon, so nothing of card 8's state stays on the
        // holder.
        assertEquals(View.GONE, item.findViewById(R.id.checkIcon).getVisibility());
        item.findViewById(R.id.cardView).performClick();
        item.findViewById(R.id.cardView).performLongClick();
        // Each callback got card 7's id exactly once, and the earlier bind to card 8 recorded no
        // click.
        assertEquals(Arrays.asList(7L), clicked);
        assertEquals(Arrays.asList(7L), longClicked);
    }
}
