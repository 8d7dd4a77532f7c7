/*
 * Robolectric tests that drive the cards editor through the real app and check the CardDb, DeckDb
 * and DeckListDb tables with SQL counts. Most tests call openCardsEditor, which waits for the app
 * container, adds a deck, starts MainActivity, opens the deck editor's content tab and taps a card
 * row. The tests then edit pages in the editor's ViewPager2 and press save or back. The app's work
 * finishes asynchronously, so each step polls with await, awaitCount or settle, which run the main
 * looper's queued tasks and sleep between checks. Views are measured and laid out by hand so that
 * RecyclerView and pager children exist. The fields container and activity are set at the start of
 * each test, and editor, pages and onPage read them.
 */
package com.sydarex.temly.presentation.screen.ralretec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import app.bootstrap.AppContainer;
import app.cards.Deck;
import app.cards.DeckGroup;
import app.diff.ReadOnlyList;
import app.export.DeckActionsTest;
import app.ralretec.scope.QuestionPagerAdapter;
import app.ralretec.scope.QuitRalreTecDialog;
import app.soldatro.tabs.SessionData;
import app.soldatro.tabs.SoldaTroScreenState;
import app.soldatro.tabs.SoldaTroTabs;
import com.sydarex.temly.AppStartTest;
import com.sydarex.temly.R;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.common.mainactivity.MainActivity;
import com.sydarex.temly.presentation.screen.search.SearchScreenTest;
import com.sydarex.temly.presentation.screen.soldatro.SoldaTroScreenTab;
import java.util.Collections;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The cards editor opened as the user opens it: a tap on a card in the deck editor's content tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class RalreTecScreenTest {

    /**
     * Set at the start of each test; awaitCount and the SQL assertions read it.
     */
    private AppContainer container;
    private MainActivity activity;

    /**
     * Polls up to 400 times with a 25 ms sleep, about 10 s, and throws AssertionError if the
     * supplier never gives a usable value.
     */
    private static <T> T await(Supplier<T> found) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            T value = found.get();
            // Null and Boolean.FALSE both mean "keep waiting", so one method serves lookups that
            // return a view and conditions that return true or false; a true condition returns
            // Boolean.TRUE.
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            // Idling runs the tasks posted to the main looper, and the sleep gives background
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        throw new AssertionError("not reached");
    }

    /**
     * Waits a fixed 10 rounds, about 250 ms, with no condition, so pending posts and background
     * writes can finish before the next step.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /**
     * Views are laid out by hand at a fixed 1080 by 1920, so RecyclerView and ViewPager2 get a
     * size and create their child views.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private void awaitCount(String sql, long expected) throws Exception {
        // Retries for up to 200 settle rounds until the count matches, then asserts, so a mismatch
        // fails with both numbers shown.
        for (int i = 0; i < 200 && AppStartTest.count(container, sql) != expected; i++) settle();
        assertEquals(expected, AppStartTest.count(container, sql));
    }

    /** Adds a deck of cards with answer "a", opens its content tab and taps the card in the given row (1 is the first card). */
    private Deck openCardsEditor(int row, String... questions) throws Exception {
        container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        Deck deck = DeckActionsTest.addDeck(container, "Editor deck", questions);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the deck editor screen for the new deck with its Cards tab selected.
        container.getNavigator().openScreen(() -> SessionData.Companion.create(
                new SoldaTroScreenState(deck, new SoldaTroTabs.All(SoldaTroScreenTab.Cards))));
        // The adapter holds one row more than the questions: with two questions it waits for 3
        // items. Row 0 is the toolbar row, so row 1 is the first card.
        RecyclerView cards = await(() -> {
            RecyclerView recycler = activity.findViewById(R.id.cardsRecycler);
            return recycler != null && recycler.getAdapter() != null
                    && recycler.getAdapter().getItemCount() == questions.length + 1 ? recycler : null;
        });
        // Without this layout, getChildAt(row) has no bound child to click.
        layout(cards.getRootView());
        cards.getChildAt(row).findViewById(R.id.cardView).performClick();
        // The editor counts as shown only once navigation has committed and its view exists.
        await(() -> editor() != null);
        return deck;
    }

    private RalreTecFragment editor() {
        // Returns the primary navigation fragment of the host's child manager only when it is a
        // RalreTecFragment with a view, and null otherwise, so await can poll it.
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.mainActivityHostFragment);
        Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
        return shown instanceof RalreTecFragment && shown.getView() != null ? (RalreTecFragment) shown : null;
    }

    private ViewPager2 pager() throws InterruptedException {
        // Waits until the pager exists and its adapter has at least one page.
        return await(() -> {
            ViewPager2 pager = activity.findViewById(R.id.cardsEditorViewPager);
            return pager != null && pager.getAdapter() != null && pager.getAdapter().getItemCount() > 0 ? pager : null;
        });
    }

    /** Moves the pager to the page and gives that page's view once its fields are bound. */
    private View page(int position) throws InterruptedException {
        ViewPager2 pager = pager();
        pager.setCurrentItem(position, false);
        // Looks up the card id at this position, because each page fragment is found by the tag
        // "f" plus that id.
        long cardId = ((QuestionPagerAdapter) pager.getAdapter()).getQuestionIds().get(position);
        View page = await(() -> {
            // The layout is repeated on each round so that the pager creates the fragment for the
            // newly selected position.
            layout(pager.getRootView());
            Fragment fragment = editor().getChildFragmentManager().findFragmentByTag("f" + cardId);
            return fragment != null ? fragment.getView() : null;
        });
        // Gives the page time to bind its fields after its view appears.
        settle();
        return page;
    }

    /**
     * Sets the text directly, with no key events, so the text watchers see a single change.
     */
    private static void type(View page, int field, String text) {
        ((EditText) page.findViewById(field)).setText(text);
    }

    @Test
    public void aCardTypedAndPastedOnTheLastPageIsAddedToTheDeckOnSave() throws Exception {
        Deck deck = openCardsEditor(1, "one", "two");
        // Two cards give three pages: one for each card, plus a blank last page for a new card.
        assertEquals(3, pager().getAdapter().getItemCount());
        // Page 2 is the blank page for a new card.
        View page = page(2);
        type(page, R.id.questionEditText, "three");
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("answer", "drei"));
        // The paste button fills the answer from the clipboard's primary clip that was set just
        // above.
        page.findViewById(R.id.pasteAnswerButton).performClick();
        assertEquals("drei", ((EditText) page.findViewById(R.id.answerEditText)).getText().toString());
        settle();

        activity.findViewById(R.id.saveCardsButton).performClick();

        // Saving writes in the background, so the test polls until the new row appears.
        awaitCount("SELECT count(*) FROM CardDb WHERE deckId = " + deck.getId()
                + " AND question = 'three' AND answer = 'drei'", 1);
        // Three rows in total: the two original cards plus the new one.
        assertEquals(3, AppStartTest.count(container, "SELECT count(*) FROM CardDb WHERE deckId = " + deck.getId()));
        // Back in the deck editor, the content tab lists the added card below the toolbar row.
        await(() -> {
            RecyclerView recycler = activity.findViewById(R.id.cardsRecycler);
            // The pager being gone shows that the editor has closed. Four items are the toolbar
            // row plus three cards.
            return activity.findViewById(R.id.cardsEditorViewPager) == null && recycler != null
                    && recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 4;
        });
    }

    @Test
    public void anEditedCardIsChangedInTheDatabaseAndTheBlankPageAddsNoCard() throws Exception {
        // Tapping row 2, the second card, opens the pager at position 1.
        Deck deck = openCardsEditor(2, "one", "two");
        assertEquals(1, pager().getCurrentItem());
        View page = page(1);
        assertEquals("two", ((EditText) page.findViewById(R.id.questionEditText)).getText().toString());
        type(page, R.id.answerEditText, "zwei");
        settle();

        activity.findViewById(R.id.saveCardsButton).performClick();

        awaitCount("SELECT count(*) FROM CardDb WHERE question = 'two' AND answer = 'zwei' AND deckId = " + deck.getId(), 1);
        // The untouched first card keeps its question and the answer "a" that the deck was created
        // with.
        assertEquals(1, AppStartTest.count(container, "SELECT count(*) FROM CardDb WHERE question = 'one' AND answer = 'a'"
                + " AND deckId = " + deck.getId()));
        // Still two cards, so the blank page saved nothing.
        assertEquals(2, AppStartTest.count(container, "SELECT count(*) FROM CardDb WHERE deckId = " + deck.getId()));
    }

    @Test
    public void aGradePickedInTheIntervalsAndTheLearnedSwitchAreInTheDatabaseAfterSave() throws Exception {
        Deck deck = openCardsEditor(1, "one", "two");
        // Selects the first card's page before reading the grade button, which shows the current
        // card.
        page(0);
        TextView grade = activity.findViewById(R.id.cardsEditorGradeButton);
        // A new card starts at grade 0.
        await(() -> "0".contentEquals(grade.getText()));
        grade.performClick();
        // The interval list is shown in a PopupWindow, so it is found through the shadow
        // application rather than through the activity's views.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView intervals = popup.getContentView().findViewById(R.id.intervalsRecycler);
        await(() -> intervals.getChildCount() == 6);
        // In this list the child at index 3 sets grade 3, as the next wait checks.
        intervals.getChildAt(3).performClick();
        await(() -> "3".contentEquals(grade.getText()));
        popup.dismiss();
        // Toggles the learned switch of the current card, "one".
        activity.findViewById(R.id.cardsEditorLearnedSwitch).performClick();
        settle();

        activity.findViewById(R.id.saveCardsButton).performClick();

        awaitCount("SELECT count(*) FROM CardDb WHERE question = 'one' AND grade = 3 AND isLearned = 1 AND deckId = " + deck.getId(), 1);
        // The second card was not edited, so it keeps grade 0 and is not learned.
        assertEquals(1, AppStartTest.count(container, "SELECT count(*) FROM CardDb WHERE question = 'two' AND grade = 0"
                + " AND isLearned = 0 AND deckId = " + deck.getId()));
    }

    @Test
    public void backWithUnsavedEditsAsksAndQuitWithoutSavingLeavesTheDatabaseAsItWas() throws Exception {
        Deck deck = openCardsEditor(1, "one", "two");
        // Edits an existing card on page 0 and the blank page 2, so the editor holds unsaved
        // changes.
        type(page(0), R.id.questionEditText, "changed");
        type(page(2), R.id.questionEditText, "new");
        // A card removed in the editor is removed only on save.
        onPage(1, R.id.removeCardButton, null);
        settle();

        // With unsaved edits, back shows the quit sheet in the editor's child fragment manager
        // instead of leaving.
        activity.onBackPressed();
        QuitRalreTecDialog dialog = await(() -> {
            Fragment sheet = editor().getChildFragmentManager().findFragmentByTag("QuitRalreTecBottomSheet");
            return sheet != null && sheet.getView() != null ? (QuitRalreTecDialog) sheet : null;
        });
        settle();
        // Leaving without saving must drop the edits and the removal.
        dialog.requireView().findViewById(R.id.quitWithoutSavingButton).performClick();

        await(() -> activity.findViewById(R.id.cardsEditorViewPager) == null);
        settle();
        // Neither typed question was written.
        assertEquals(0, AppStartTest.count(container, "SELECT count(*) FROM CardDb WHERE question IN ('changed', 'new')"));
        // Both original cards remain, including the one removed in the editor.
        assertEquals(2, AppStartTest.count(container, "SELECT count(*) FROM CardDb WHERE deckId = " + deck.getId()
                + " AND question IN ('one', 'two')"));
    }

    /**
     * Returns -1 while the pager is absent, so await(() -> pages() == n) keeps polling instead of
     * failing.
     */
    private int pages() {
        ViewPager2 pager = activity.findViewById(R.id.cardsEditorViewPager);
        return pager != null && pager.getAdapter() != null ? pager.getAdapter().getItemCount() : -1;
    }

    /** Presses the button with the pager at the position, and the deck in the chooser when one is named. */
    private void onPage(int position, int button, String deckName) throws Exception {
        // Selects the page first, so the button acts on that page's card.
        page(position);
        activity.findViewById(button).performClick();
        if (deckName != null) {
            // Copy and move open a deck chooser, and the editor shows again only after a deck is
            // picked.
            SearchScreenTest.chooseDeck(activity, deckName);
            await(() -> editor() != null);
        }
    }

    @Test
    public void theCurrentCardCopiedMovedAndRemovedChangesTheDecksOnSave() throws Exception {
        Deck deck = openCardsEditor(1, "one", "two", "three");
        // The target deck starts with one card, "t".
        Deck target = DeckActionsTest.addDeck(container, "Editor target", "t");
        long one = deck.getCards().get(0).getId();
        String inTarget = "SELECT count(*) FROM CardDb WHERE deckId = " + target.getId();
        // Card "one" is copied and then moved to the target deck, while page 0 still shows it
        // after the copy.
        onPage(0, R.id.copyCardButton, "Editor target");
        onPage(0, R.id.moveCardButton, "Editor target");
        // Four pages (three cards and the blank page) drop to three once the moved card leaves.
        await(() -> pages() == 3);
        // Page 0 now shows "two", which is the card removed here, leaving "three" and the blank
        // page.
        onPage(0, R.id.removeCardButton, null);
        await(() -> pages() == 2);
        settle();
        // Before saving, the target deck still holds only its own card, because copy and move are
        // applied only on save.
        assertEquals(1, AppStartTest.count(container, inTarget));

        activity.findViewById(R.id.saveCardsButton).performClick();

        // After saving, the target holds "t", the copy and the moved card.
        awaitCount(inTarget, 3);
        // Only one of the two added rows keeps card one's id.
        assertEquals(1, AppStartTest.count(container, inTarget + " AND id = " + one));
        assertEquals(1, AppStartTest.count(container, "SELECT count(*) FROM CardDb WHERE question = 'three' AND deckId = " + deck.getId()));
        // Only "three" stays in the source deck.
        assertEquals(1, AppStartTest.count(container, "SELECT count(*) FROM CardDb WHERE deckId = " + deck.getId()));
    }

    @Test
    public void backWithoutEditsLeavesTheEditorWithoutAsking() throws Exception {
        openCardsEditor(1, "one");
        // Waits for the pager and lets the editor finish loading, so back sees no pending edits.
        pager();
        settle();

        activity.onBackPressed();

        await(() -> activity.findViewById(R.id.cardsEditorViewPager) == null);
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("QuitRalreTecBottomSheet"));
    }

    @Test
    public void aPageWithTheQuestionAndAnswerOfAnotherCardIsLabelledDuplicate() throws Exception {
        // Every card added by the helper has the answer "a".
        openCardsEditor(1, "one", "two");
        View page = page(2);
        TextView label = page.findViewById(R.id.cardLabelTextView);
        // The blank page starts with no label.
        assertEquals(View.GONE, label.getVisibility());

        // With a leading space, the question still counts as a match for card "one", and together
        // with answer "a" the page is marked as a duplicate.
        type(page, R.id.questionEditText, " one");
        type(page, R.id.answerEditText, "a");

        await(() -> label.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.card_label_duplicated), label.getText().toString());
    }

    @Test
    public void createDeckOnHomeRefusesAnEmptyOrTakenNameAndOpensTheEditorOnTheNewDeckInTheChosenList() throws Exception {
        container = AppStartTest.awaitContainer((App) RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The initial deck must exist before the deck lists are replaced.
        AppStartTest.awaitInitialDeck(container);
        // Replaces the deck lists with a single list, "Verbs", with id 7 and no decks.
        container.getGlobalState().setDeckLists(new ReadOnlyList<>(Collections.singletonList(
                new DeckGroup(7L, "Verbs", 0xFF00FF00, Collections.<Long>emptySet()))));
        container.getBootstrapper().execute();
        // The deck list chosen in home's filter row (all decks, then Verbs).
        RecyclerView filter = await(() -> {
            RecyclerView recycler = activity.findViewById(R.id.deckListFilterRecycler);
            layout(recycler.getRootView());
            // Two buttons are expected: all decks first, then Verbs.
            return recycler.getChildCount() == 2 ? recycler : null;
        });
        filter.getChildAt(1).findViewById(R.id.deckListButton).performClick();
        // The chosen list is stored as deckListId 7 in the preference row with id 0.
        awaitCount("SELECT count(*) FROM DeckReviewPreferenceDb WHERE id = 0 AND deckListId = 7", 1);

        activity.findViewById(R.id.addDeckButton).performClick();
        android.app.Dialog dialog = await(() -> {
            android.app.Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && latest.findViewById(R.id.deckNameEditText) != null ? latest : null;
        });
        EditText name = dialog.findViewById(R.id.deckNameEditText);
        // Each pair holds the name to type and the error it must show. "World capitals" is a name
        // that already exists, as the last assertion confirms.
        String[][] rejected = {{"", activity.getString(R.string.error_message_empty_name)},
                {"World capitals", activity.getString(R.string.error_message_occupied_name)}};
        for (String[] rejectedName : rejected) {
            name.setText(rejectedName[0]);
            settle();
            dialog.findViewById(R.id.okButton).performClick();
            // String.valueOf turns a missing error into "null", so the wait continues until the
            // expected message is set.
            await(() -> rejectedName[1].equals(String.valueOf(name.getError())));
            settle();
            // A refused name must not open the editor.
            assertEquals(null, editor());
        }
        name.setText("Brand new");
        settle();
        dialog.findViewById(R.id.okButton).performClick();
        await(() -> editor() != null);
        // A new deck opens with only the blank page.
        assertEquals(1, pager().getAdapter().getItemCount());

        View page = page(0);
        type(page, R.id.questionEditText, "q");
        type(page, R.id.answerEditText, "a");
        settle();
        activity.findViewById(R.id.saveCardsButton).performClick();

        awaitCount("SELECT count(*) FROM CardDb JOIN DeckDb ON CardDb.deckId = DeckDb.id"
                + " WHERE DeckDb.name = 'Brand new' AND question = 'q' AND answer = 'a'", 1);
        // The new deck's id must appear in the Verbs list's stored deckIds text, found with instr.
        awaitCount("SELECT count(*) FROM DeckListDb WHERE id = 7"
                + " AND instr(deckIds, (SELECT id FROM DeckDb WHERE name = 'Brand new')) > 0", 1);
        // The taken name still belongs to exactly one deck.
        assertEquals(1, AppStartTest.count(container, "SELECT count(*) FROM DeckDb WHERE name = 'World capitals'"));
    }
}
