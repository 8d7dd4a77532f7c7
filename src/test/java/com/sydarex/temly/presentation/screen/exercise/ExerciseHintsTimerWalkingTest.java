/*
 * Robolectric tests drive the exercise screen through its hint popup, the answer timer, the grade
 * intervals popup and walking mode's volume-key gestures. Each test first calls deck(), which also
 * stores the app container in a field that count() and lastSpoken() later read, so deck() must run
 * before either helper. startExercise() then opens the card filter and starts the exercise.
 * Results are checked in two ways: in the views of the first pager page and the popups, and by
 * querying the card table. Every asynchronous step is polled with the shared await helper before
 * the final assertion, so a change that never happens shows up as an await failure rather than a
 * wrong assertion.
 */
package com.sydarex.temly.presentation.screen.exercise;

import static com.sydarex.temly.presentation.screen.cardfilterforexercise.ExerciseFilterTest.addDeck;
import static com.sydarex.temly.presentation.screen.cardfilterforexercise.ExerciseFilterTest.await;
import static com.sydarex.temly.presentation.screen.cardfilterforexercise.ExerciseFilterTest.openFilter;
import static com.sydarex.temly.presentation.screen.cardfilterforexercise.ExerciseFilterTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import app.bootstrap.AppContainer;
import app.cards.Deck;
import app.exercise.adapter.ExerciseSnapshot;
import app.zennono.settings.ZennoNoScope;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.R;
import com.sydarex.temly.domain.entity.TestingMethod;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.common.SpeakerImpl;
import com.sydarex.temly.presentation.common.mainactivity.MainActivity;
import com.sydarex.temly.presentation.screen.settings.SettingsScreens;
import com.sydarex.temly.presentation.screen.walkingmodesettings.KeyGestureAction;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import kotlin.ranges.IntRange;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ExerciseHintsTimerWalkingTest {
    /**
     * Set by deck() and read by count() and lastSpoken(); it stays null until a test has built a
     * deck.
     */
    private AppContainer container;

    /**
     * Returns only once the exercise fragment is shown and its first page is bound with a
     * non-empty question, so callers can read that page's views straight away without a further
     * wait.
     */
    private FragmentActivity startExercise(Deck deck) throws Exception {
        FragmentActivity activity = openFilter(container, deck);
        activity.findViewById(R.id.startExerciseButton).performClick();
        await(() -> shown(activity) instanceof ExerciseFragment && page(activity) != null
                && !text(page(activity), R.id.questionTextView).isEmpty());
        return activity;
    }

    /**
     * Waits for the app container and sets the card filter's grade range to 0 through 6 before
     * adding the deck. The varargs alternate question and answer, so "cat", "Katze", "dog", "Hund"
     * gives two Manual cards.
     */
    private Deck deck(long id, String... qa) throws Exception {
        container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        container.getGlobalState().getCardFilter().setGradeRange(new IntRange(0, 6));
        return addDeck(container, id, TestingMethod.Manual, qa);
    }

    /**
     * ViewPager2 keeps its pages in an inner RecyclerView at child 0, and the holder at adapter
     * position 0 is the first card's page. Returns null while the pager or that holder does not
     * exist yet, which lets await conditions poll it safely.
     */
    private static View page(FragmentActivity activity) {
        ViewPager2 pager = activity.findViewById(R.id.exerciseViewPager);
        if (pager == null) return null;
        RecyclerView.ViewHolder holder = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theHintsPopupMasksTheAnswerThenUnmasksItsFirstLetter() throws Exception {
        FragmentActivity activity = startExercise(deck(941L, "cat", "Katze"));
        ExerciseFragment fragment = (ExerciseFragment) shown(activity);
        View hintButton = activity.findViewById(R.id.hintButton);
        await(() -> hintButton.getVisibility() == View.VISIBLE);

        hintButton.performClick();
        View popup = fragment.getHintsPopupWindow().getContentView();
        // The button label changes with the hint's state; waiting for "Mask letters" first makes
        // sure the popup is bound before the click.
        await(() -> text(popup, R.id.maskLettersButton).equals("Mask letters"));
        popup.findViewById(R.id.maskLettersButton).performClick();
        // Masking turns each of the five letters of "Katze" into a block, so the hint shows five
        // blocks.
        await(() -> text(page(activity), R.id.hintTextView).equals("■■■■■"));
        assertEquals("■■■■■", text(page(activity), R.id.hintTextView));

        // After masking, the same button offers to unmask the first letter, which reveals "K" and
        // leaves four blocks.
        await(() -> text(popup, R.id.maskLettersButton).equals("Unmask the first letter"));
        popup.findViewById(R.id.maskLettersButton).performClick();
        await(() -> text(page(activity), R.id.hintTextView).equals("K■■■■"));
        assertEquals("K■■■■", text(page(activity), R.id.hintTextView));

        // Once the card is answered, the popup says hints are over.
        page(activity).findViewById(R.id.rememberButton).performClick();
        await(() -> popup.findViewById(R.id.hintsDescriptionTextView).getVisibility() == View.VISIBLE);
        assertEquals("Hints are not accessible because the card is answered", text(popup, R.id.hintsDescriptionTextView));
        // The mask button is hidden once hints are no longer available.
        assertEquals(View.GONE, popup.findViewById(R.id.maskLettersButton).getVisibility());
    }

    @Test
    public void selectingLettersOfTheMaskedHintUnmasksJustThoseLetters() throws Exception {
        FragmentActivity activity = startExercise(deck(946L, "dog", "Hund"));
        View hintButton = activity.findViewById(R.id.hintButton);
        await(() -> hintButton.getVisibility() == View.VISIBLE);
        hintButton.performClick();
        View popup = ((ExerciseFragment) shown(activity)).getHintsPopupWindow().getContentView();
        await(() -> text(popup, R.id.maskLettersButton).equals("Mask letters"));
        popup.findViewById(R.id.maskLettersButton).performClick();
        // "Hund" has four letters, so four blocks.
        await(() -> text(page(activity), R.id.hintTextView).equals("■■■■"));

        TextView hint = page(activity).findViewById(R.id.hintTextView);
        // Selection 1 to 3 is end-exclusive and covers the second and third letters. With a
        // selection the button offers to unmask only that region, so the hint becomes block, "un",
        // block.
        Selection.setSelection((Spannable) hint.getText(), 1, 3);
        await(() -> text(popup, R.id.maskLettersButton).equals("Unmask selected region"));
        popup.findViewById(R.id.maskLettersButton).performClick();
        await(() -> text(page(activity), R.id.hintTextView).equals("■un■"));
        assertEquals("■un■", text(page(activity), R.id.hintTextView));
    }

    @Test
    public void getVariantsTurnsTheCardIntoAChoiceAndTheRightOneAnswersIt() throws Exception {
        FragmentActivity activity = startExercise(deck(947L, "cat", "Katze", "dog", "Hund"));
        View hintButton = activity.findViewById(R.id.hintButton);
        await(() -> hintButton.getVisibility() == View.VISIBLE);
        hintButton.performClick();
        View popup = ((ExerciseFragment) shown(activity)).getHintsPopupWindow().getContentView();
        await(() -> popup.findViewById(R.id.getVariantsButton).getVisibility() == View.VISIBLE);

        popup.findViewById(R.id.getVariantsButton).performClick();
        // The test waits for four variant views to be built; in this choice mode the remember
        // button is hidden.
        await(() -> ((LinearLayout) page(activity).findViewById(R.id.variantsLayout)).getChildCount() == 4);
        LinearLayout variants = page(activity).findViewById(R.id.variantsLayout);
        assertEquals(View.GONE, page(activity).findViewById(R.id.rememberButton).getVisibility());
        // The test does not fix the card order, so the right answer and card id follow from the
        // shown question: "cat" maps to 94700 and "dog" to 94702.
        boolean isCat = text(page(activity), R.id.questionTextView).equals("cat");
        for (int i = 0; i < variants.getChildCount(); i++) {
            if (((TextView) variants.getChildAt(i)).getText().toString().equals(isCat ? "Katze" : "Hund")) variants.getChildAt(i).performClick();
        }
        long cardId = isCat ? 94700 : 94702;
        // The right variant stores the card as tested with grade 1, and the exercise snapshot's
        // first card records the answer as correct.
        await(() -> count("SELECT count(*) FROM CardDb WHERE lastTestedAt IS NOT NULL AND grade = 1 AND id = " + cardId) == 1);
        assertEquals(Boolean.TRUE, ExerciseSnapshot.Companion.getScope().getExercise().getState().getCards().get(0).getBase().isAnswerCorrect());
    }

    @Test
    public void whenTheTimeForAnswerRunsOutTheCardCountsAsWrong() throws Exception {
        Deck deck = deck(942L, "sun", "Sonne");
        deck.getCards().get(0).setGrade(3);
        // Gives the card grade 3 and a time for answer of 2 before the exercise starts, so the
        // timer runs out while the test waits.
        deck.getSettings().setTimeForAnswer(2);
        FragmentActivity activity = startExercise(deck);
        ExerciseFragment fragment = (ExerciseFragment) shown(activity);
        View timerButton = activity.findViewById(R.id.timerButton);
        await(() -> timerButton.getVisibility() == View.VISIBLE);
        timerButton.performClick();
        View popup = fragment.getTimerPopupWindow().getContentView();
        // The description first shows the time for answer and later switches to "Time is over";
        // after that the stop button is hidden and the card carries a "Time is up" label.
        await(() -> text(popup, R.id.timerDescriptionTextView).startsWith("Time for answer"));

        await(() -> text(popup, R.id.timerDescriptionTextView).equals("Time is over"));
        assertEquals("Time is over", text(popup, R.id.timerDescriptionTextView));
        assertEquals(View.GONE, popup.findViewById(R.id.stopTimerButton).getVisibility());
        await(() -> page(activity).findViewById(R.id.cardLabelTextView).getVisibility() == View.VISIBLE);
        assertEquals("Time is up", text(page(activity), R.id.cardLabelTextView));
        // The first wrong answer's grading rule lowers the grade of 3; the card is tested.
        await(() -> count("SELECT count(*) FROM CardDb WHERE lastTestedAt IS NOT NULL AND grade < 3 AND id = 94200") == 1);
        // Here count() reads the grade column itself, which is 2 after the drop from 3.
        assertEquals(2, count("SELECT grade FROM CardDb WHERE id = 94200"));
        assertEquals(1, count("SELECT count(*) FROM CardDb WHERE lastTestedAt IS NOT NULL AND grade < 3 AND id = 94200"));
    }

    @Test
    public void theIntervalsPopupOfTheGradeButtonChangesTheCardsGrade() throws Exception {
        FragmentActivity activity = startExercise(deck(944L, "moon", "Mond"));
        activity.findViewById(R.id.gradeButton).performClick();
        RecyclerView intervals = ((ExerciseFragment) shown(activity)).getIntervalsPopupWindow()
                .getContentView().findViewById(R.id.intervalsRecycler);
        // More than two rows are needed so that row 2 exists for the checks below.
        await(() -> intervals.getChildCount() > 2);
        // The first row is selected before any change.
        assertTrue(intervals.getChildAt(0).isSelected());
        for (int i = 0; i < intervals.getChildCount(); i++) {
            // Clicks the row whose grade icon reads "2". Afterwards the stored grade becomes 2 and
            // the row at position 2 turns selected.
            if (text(intervals.getChildAt(i), R.id.gradeIcon).equals("2")) intervals.getChildAt(i).performClick();
        }
        await(() -> count("SELECT grade FROM CardDb WHERE id = 94400") == 2);
        assertEquals(2, count("SELECT grade FROM CardDb WHERE id = 94400"));
        await(() -> intervals.getChildAt(2).isSelected());
        assertTrue(intervals.getChildAt(2).isSelected());
    }

    /**
     * Reads a one-number query through AppStartTest.count using the container from deck(). Checked
     * exceptions are wrapped so the helper can run inside await lambdas.
     */
    private long count(String sql) {
        try {
            return AppStartTest.count(container, sql);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void inWalkingModeTheVolumeKeysDoWhatTheWalkingModeSettingsMapped() throws Exception {
        Deck deck = deck(943L, "tree", "Baum", "house", "Haus");
        // The walking mode settings map a single press of volume down to "remember".
        ActivityController<MainActivity> settings = Robolectric.buildActivity(MainActivity.class).setup();
        // A separate MainActivity hosts the walking mode settings. Choosing the spinner entry
        // stores a row in the key gesture map table, and the test waits for that row before
        // closing the activity so the exercise started afterwards reads the new mapping.
        Spinner volumeDownSingle = SettingsScreens.open(container, settings.get(),
                () -> ZennoNoScope.Factory.requireScope(), R.id.walkingModeSettings)
                .requireView().findViewById(R.id.volumeDownSinglePressSpinner);
        volumeDownSingle.setSelection(KeyGestureAction.MARK_AS_REMEMBER.ordinal());
        SettingsScreens.awaitCount(container, "SELECT count(*) FROM KeyGestureMapDb WHERE keyGesture = "
                + "'VOLUME_DOWN_SINGLE_PRESS' AND keyGestureAction = 'MARK_AS_REMEMBER'", 1);
        settings.pause().stop().destroy();

        FragmentActivity activity = startExercise(deck);
        switchWalkingMode(activity, true);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        // A single press waits out the double press time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Marking as remembered shows up as a correct answer on the snapshot's first card.
        await(() -> Boolean.TRUE.equals(ExerciseSnapshot.Companion.getScope().getExercise().getState().getCards().get(0).getBase().isAnswerCorrect()));
        assertEquals(Boolean.TRUE, ExerciseSnapshot.Companion.getScope().getExercise().getState().getCards().get(0).getBase().isAnswerCorrect());

        // A double press of volume up moves to the next card (the default map).
        ViewPager2 pager = activity.findViewById(R.id.exerciseViewPager);
        // Two press-and-release pairs in a row make a double press of volume up.
        for (int i = 0; i < 2; i++) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        }
        await(() -> pager.getCurrentItem() == 1);
        assertEquals(1, pager.getCurrentItem());
        // Walking mode stays on across the card change.
        assertTrue(((ExerciseFragment) shown(activity)).getZennoNoEnabled());

        // Switched off, the volume keys mark nothing.
        switchWalkingMode(activity, false);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The real sleep and a further idle give pending work time to run, so the null check below
        // does not pass just because nothing has run yet.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Card 1's answer stays null, meaning unanswered, because the keys no longer act.
        assertNull(ExerciseSnapshot.Companion.getScope().getExercise().getState().getCards().get(1).getBase().isAnswerCorrect());
    }

    /** Taps the walking mode button and waits until it shows the mode on or off. */
    private static void switchWalkingMode(FragmentActivity activity, boolean on) throws Exception {
        View button = activity.findViewById(R.id.zennoNoButton);
        button.performClick();
        await(() -> button.isActivated() == on);
        assertEquals(on, button.isActivated());
    }

    @Test
    public void eachSpeakGestureSpeaksTheSideItNames() throws Exception {
        FragmentActivity activity = startExercise(deck(945L, "tree", "Baum"));
        switchWalkingMode(activity, true);
        // The default map: a long press of volume down speaks the answer, of volume up the
        // question; the card is not answered.
        longPress(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        await(() -> "Baum".equals(lastSpoken()));
        assertEquals("Baum", lastSpoken());
        longPress(activity, KeyEvent.KEYCODE_VOLUME_UP);
        await(() -> "tree".equals(lastSpoken()));
        assertEquals("tree", lastSpoken());
    }

    /**
     * Sends a key down, a repeated key down whose repeat count, the constructor's last argument,
     * is 1, and then a key up. The repeated down is what sets this gesture apart from the single
     * press the other test sends.
     */
    private static void longPress(FragmentActivity activity, int key) {
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, key, 0));
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, key, 1));
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, key, 0));
    }

    /**
     * Reads the private tts field of SpeakerImpl from the container's speaker by reflection, then
     * asks Robolectric's TextToSpeech shadow for the spoken texts. Returns the last one, or null
     * if nothing has been spoken yet.
     */
    private String lastSpoken() {
        try {
            Field tts = SpeakerImpl.class.getDeclaredField("tts");
            tts.setAccessible(true);
            List<String> spoken = shadowOf((TextToSpeech) tts.get(container.getSpeaker())).getSpokenTextList();
            return spoken.isEmpty() ? null : spoken.get(spoken.size() - 1);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
