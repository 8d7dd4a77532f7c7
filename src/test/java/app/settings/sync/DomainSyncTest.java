/*
 * Writes domain entities into a real database and loads them back. Each test loads a GlobalState
 * with GlobalStateLoader and changes it through setters, which queue changes. The queued changes
 * are written in one transaction, each through the handler for its entity class, and then a fresh
 * load is compared. storeDeck builds the shared starting point: one deck, a shared preset, a deck
 * list and a lap count. The second test edits that stored state to check renames, a removed, moved
 * and added card, and a filter change.
 */
package app.settings.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import app.AppDatabase;
import app.cards.Card;
import app.cards.Card2;
import app.cards.CardSettings;
import app.cards.Deck;
import app.cards.DeckGroup;
import app.cards.GlobalState;
import app.cards.GradeRecord;
import app.cards.GradeSettings;
import app.cards.IntervalSchedule;
import app.cards.PronunciationSchedule;
import app.cards.importer.CardPrototype;
import app.cards.state.GlobalStateLoader;
import app.db.AppGraphBuilder;
import app.diff.ChangeEvents.Change;
import app.diff.ReadOnlyList;
import app.pronunciation.sync.EventHandler;
import app.quiz.hint.CardFilter;
import com.squareup.sqldelight.db.SqlDriver;
import com.sydarex.temly.domain.entity.CardInversion;
import com.sydarex.temly.domain.entity.GradeChangeOnCorrectAnswer;
import com.sydarex.temly.domain.entity.GradeChangeOnWrongAnswer;
import com.sydarex.temly.domain.entity.TestingMethod;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.ranges.IntRange;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Domain changes go through the entity handlers into a real database and come back through
 * GlobalStateLoader.
 */
@RunWith(RobolectricTestRunner.class)
public class DomainSyncTest {
    private SqlDriver driver;
    private AppDatabase db;
    /**
     * Keyed by the Java class of each change's entity; a change whose class has no entry is
     * skipped when writing.
     */
    private final Map<Class<?>, EventHandler> handlers = new HashMap<>();

    @Before
    public void openDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        driver = AppGraphBuilder.INSTANCE.createComponent(app);
        db = AppGraphBuilder.INSTANCE.createDatabase(driver);
        // Wired as DatabaseEventWriter wires them.
        IntervalChangeHandler intervals = new IntervalChangeHandler(db);
        // The handlers nest: Card2 gets the interval handler, the deck handler gets Card2, and the
        // GlobalState profile handler gets the deck handler.
        Card2ChangeHandler card2 = new Card2ChangeHandler(db, intervals);
        DeckChangeHandler deck = new DeckChangeHandler(db, card2);
        handlers.put(GlobalState.class, new ProfileChangeHandler(db, deck));
        handlers.put(Deck.class, deck);
        handlers.put(Card.class, new CardChangeHandler(db));
        handlers.put(Card2.class, card2);
        handlers.put(DeckGroup.class, new Deck2ChangeHandler(db));
        handlers.put(CardFilter.class, new CardFilterChangeHandler(db));
        // Empties the shared pending queue, so changes queued before this test are not written
        // into its database.
        Change.Companion.pendingChanges();
    }

    @After
    public void closeDatabase() throws Exception {
        driver.close();
    }

    private void writePendingChanges() {
        List<Change> changes = Change.Companion.pendingChanges();
        // SQLDelight's transaction with noEnclosing false, so the whole batch is written together
        // and can join an already open transaction.
        db.transaction(false, transaction -> {
            for (Change change : changes) {
                // getEntityClass gives a Kotlin class, which is turned into its Java class to
                // match the map keys.
                EventHandler handler = handlers.get(JvmClassMappingKt.getJavaClass(change.getEntityClass()));
                if (handler != null) handler.handle(change);
            }
            return Unit.INSTANCE;
        });
    }

    private static Card card(long id, String question, int grade) {
        // Answers are "a" followed by the id, for example a11 for id 11.
        Card card = new CardPrototype(id, question, "a" + id, false).toCard();
        card.setGrade(grade);
        return card;
    }

    private static Card2 preset() {
        // Fixed ids 50, 51 and 53 let a loaded preset equal a freshly built one, and the schedules
        // are copy() of the defaults, so the preset has its own instances.
        return new Card2(50L, "Slow", false,
                new CardSettings(51L, Locale.GERMAN, true, null, false, true),
                CardInversion.Randomly, false, TestingMethod.Quiz,
                IntervalSchedule.Companion.getDefault().copy(),
                new GradeSettings(53L, GradeChangeOnCorrectAnswer.PlusTwo, GradeChangeOnWrongAnswer.MinusOne,
                        false, GradeChangeOnCorrectAnswer.PlusOne, GradeChangeOnWrongAnswer.DoNotChange),
                30, PronunciationSchedule.Companion.getDefault().copy());
    }

    /** A deck "Verbs" with cards gehen, sehen, essen on the shared preset, in one deck list. */
    private GlobalState storeDeck() {
        GlobalState state = new GlobalStateLoader(db).load();
        // A fresh database starts with no decks.
        assertEquals(0, state.getDecks().size());
        Card2 preset = preset();
        Deck deck = new Deck(1_700_000_000_000L, "Verbs", new ReadOnlyList<>(Arrays.asList(
                card(11L, "gehen", 2), card(12L, "sehen", 0), card(13L, "essen", 4))), preset);
        // Drops whatever building the deck and cards queued, so only the setter calls below are
        // written.
        Change.Companion.pendingChanges();

        // These setters on the loaded state queue the changes that the handlers write.
        state.setDecks(new ReadOnlyList<>(Collections.singletonList(deck)));
        state.setSharedExercisePreferences(new ReadOnlyList<>(Collections.singletonList(preset)));
        state.setDeckLists(new ReadOnlyList<>(Collections.singletonList(
                new DeckGroup(7L, "Languages", 0xff00ff, Collections.singleton(deck.getId())))));
        state.setNumberOfLapsInPlayer(3);
        writePendingChanges();
        // A second load reads everything back from the database, not from the objects built above.
        return new GlobalStateLoader(db).load();
    }

    private static List<String> questions(Deck deck) {
        List<String> questions = new ArrayList<>();
        for (Card card : deck.getCards()) questions.add(card.getQuestion());
        return questions;
    }

    @Test
    public void addedDeckLoadsBackWithItsCardsInOrderItsSettingsAndItsDeckList() {
        GlobalState loaded = storeDeck();

        assertEquals(1, loaded.getDecks().size());
        Deck deck = loaded.getDecks().iterator().next();
        assertEquals("Verbs", deck.getName());
        assertEquals(Arrays.asList("gehen", "sehen", "essen"), questions(deck));
        // Grades survive in card order: 2, 0 and 4.
        assertEquals(Arrays.asList(2, 0, 4), Arrays.asList(deck.getCards().get(0).getGrade(),
                deck.getCards().get(1).getGrade(), deck.getCards().get(2).getGrade()));
        // equals rather than assertSame, because the loaded preset is a new object with equal
        // values.
        assertEquals(preset(), deck.getExercisePreference());
        // The deck and the shared presets hold the one loaded instance.
        assertSame(deck.getExercisePreference(), loaded.getSharedExercisePreferences().iterator().next());
        DeckGroup deckList = loaded.getDeckLists().iterator().next();
        assertEquals("Languages", deckList.getName());
        // The deck list still refers to the deck by its id.
        assertEquals(Collections.singleton(deck.getId()), deckList.getDeckIds());
        assertEquals(3, loaded.getNumberOfLapsInPlayer());
    }

    @Test
    public void changedGradeNameCardOrderDeckListAndFilterLoadBack() {
        GlobalState state = storeDeck();
        Deck deck = state.getDecks().iterator().next();
        Card gehen = deck.getCards().get(0);
        Card sehen = deck.getCards().get(1);
        Card essen = deck.getCards().get(2);

        // The edits go to the loaded objects, so the handlers update the rows that already exist.
        sehen.setGrade(5);
        deck.setName("Verben");
        // gehen is removed, essen moves to the front and a new card is added at the end.
        deck.setCards(new ReadOnlyList<>(Arrays.asList(essen, sehen, card(14L, "laufen", 1))));
        state.getDeckLists().iterator().next().setName("Deutsch");
        // Only the exercise filter changes; the autoplay filter must keep the range 0 to 6 checked
        // below.
        state.getExerciseCardFilter().setGradeRange(new IntRange(2, 4));
        writePendingChanges();

        GlobalState loaded = new GlobalStateLoader(db).load();
        Deck loadedDeck = loaded.getDecks().iterator().next();
        assertEquals("Verben", loadedDeck.getName());
        assertEquals(Arrays.asList("essen", "sehen", "laufen"), questions(loadedDeck));
        // sehen, now second, has grade 5, and laufen, added last, has grade 1.
        assertEquals(5, loadedDeck.getCards().get(1).getGrade());
        assertEquals(1, loadedDeck.getCards().get(2).getGrade());
        assertEquals("Deutsch", loaded.getDeckLists().iterator().next().getName());
        assertEquals(new IntRange(2, 4), loaded.getExerciseCardFilter().getGradeRange());
        assertEquals(new IntRange(0, 6), loaded.getAutoplayCardFilter().getGradeRange());
        // Three card rows remain: gehen's row is gone and laufen's is added.
        assertEquals(3, db.getCardQueries().selectAll().executeAsList().size());
    }
}
