/*
 * Tests the card domain model: change recording, preset name checks, copies of deck settings, due
 * cards, id generation, deck list refresh, and property flows. Entity setters record changes into
 * a pending list that Change.Companion.pendingChanges hands out. The @Before step drains that
 * list, so each test reads only the changes it made. The helpers build cards through
 * CardPrototype, decks with the default settings, and a GlobalState with two filters that admit
 * grades 0 to 6.
 */
package app.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.cards.importer.CardPrototype;
import app.cards.schedule.CardUtils;
import app.deck.list.DeckListUtils;
import app.diff.ChangeEvents.Change;
import app.diff.ReadOnlyList;
import app.presentation.testingmethod.TipFlowState;
import app.quiz.hint.CardFilter;
import com.sydarex.temly.domain.entity.NameCheckResult;
import com.sydarex.temly.presentation.screen.soldatro.decksettings.Tip;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.ranges.IntRange;
import kotlin.reflect.KProperty1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import org.junit.Before;
import org.junit.Test;

public class DomainModelTest {

    @Before
    public void drainPendingChanges() {
        Change.Companion.pendingChanges();
    }

    private static Card card(long id) {
        return new CardPrototype(id, "q" + id, "a" + id, false).toCard();
    }

    private static Deck deck(long id, String name, Card... cards) {
        return new Deck(id, name, new ReadOnlyList<>(Arrays.asList(cards)), Card2.Companion.getDefault());
    }

    private static CardFilter filter() {
        // IntRange includes both ends, so this admits grades 0 to 6.
        return new CardFilter(1L, -1, new IntRange(0, 6), null, null);
    }

    private static GlobalState globalState(List<Deck> decks, List<DeckGroup> deckLists, List<Card2> presets) {
        return new GlobalState(new ReadOnlyList<>(decks), new ReadOnlyList<>(deckLists),
                new ReadOnlyList<>(presets), filter(), filter(), false, 1);
    }

    @Test
    public void settingDeckAndCardPropertiesRecordsValueChangesWithOwnerAndValue() {
        Card card = card(5L);
        // Building the card and the deck records nothing that the check below counts; only the two
        // setters show up.
        Deck deck = deck(7L, "A", card);

        deck.setName("B");
        card.setGrade(3);

        // Changes come in the order the setters ran: the name first, then the grade.
        List<Change> changes = Change.Companion.pendingChanges();
        assertEquals(2, changes.size());
        Change.ValueChange<?> nameChange = (Change.ValueChange<?>) changes.get(0);
        assertEquals(7L, nameChange.getOwnerId());
        assertEquals(Deck.class, kotlin.jvm.JvmClassMappingKt.getJavaClass(nameChange.getEntityClass()));
        assertEquals("name", nameChange.getProperty().getName());
        assertEquals("A", nameChange.getOldValue());
        assertEquals("B", nameChange.getValue());
        Change.ValueChange<?> gradeChange = (Change.ValueChange<?>) changes.get(1);
        assertEquals(5L, gradeChange.getOwnerId());
        assertEquals("grade", gradeChange.getProperty().getName());
        assertEquals(3, gradeChange.getValue());
    }

    @Test
    public void addingDeckToGlobalStateRecordsCollectionChangeWithIt() {
        Deck old = deck(1L, "old");
        GlobalState state = globalState(Collections.singletonList(old), Collections.emptyList(), Collections.emptyList());
        Deck added = deck(2L, "new", card(3L));

        // The list holds the old deck plus the added one, so the single collection change lists
        // only the added deck and removes nothing.
        state.setDecks(new ReadOnlyList<>(Arrays.asList(old, added)));

        List<Change> changes = Change.Companion.pendingChanges();
        assertEquals(1, changes.size());
        Change.CollectionChange<?> change = (Change.CollectionChange<?>) changes.get(0);
        assertEquals(GlobalState.class, kotlin.jvm.JvmClassMappingKt.getJavaClass(change.getEntityClass()));
        assertEquals("decks", change.getProperty().getName());
        assertTrue(change.getRemoved().isEmpty());
        assertEquals(Collections.singletonList(added), change.getAdded());
    }

    @Test
    public void presetNameIsEmptyOccupiedOrOk() {
        Card2 preset = Card2.Companion.getDefault().copy();
        preset.setName("Evening");
        GlobalState state = globalState(Collections.emptyList(), Collections.emptyList(), Collections.singletonList(preset));

        // Names are checked against the presets in the state: an empty name, then the name taken
        // by Evening, then a free name.
        assertEquals(NameCheckResult.Empty, CardChecksKtKt.checkName("", state));
        assertEquals(NameCheckResult.Occupied, CardChecksKtKt.checkName("Evening", state));
        assertEquals(NameCheckResult.Ok, CardChecksKtKt.checkName("Morning", state));
    }

    @Test
    public void copyOfDeckSettingsHasItsOwnChildSettings() {
        Card2 original = Card2.Companion.getDefault();
        // The copy keeps the owner id but gets its own pronunciation and grading, so changing the
        // copy leaves the default as it was.
        Card2 copy = original.copy();

        copy.getPronunciation().setQuestionAutoSpeaking(true);
        copy.getGrading().setAskAgain(false);
        copy.setName("Copy");

        assertEquals(original.getOwnerId(), copy.getOwnerId());
        assertNotSame(original.getPronunciation(), copy.getPronunciation());
        assertFalse(original.getPronunciation().getQuestionAutoSpeaking());
        assertTrue(original.getGrading().getAskAgain());
        assertEquals("", original.getName());
    }

    @Test
    public void learnedCardsAndGradesOutsideTheFilterAreNotDue() {
        IntervalSchedule schedule = IntervalSchedule.Companion.getDefault();
        // This filter admits only grades 0 to 2.
        CardFilter upToGradeTwo = new CardFilter(1L, -1, new IntRange(0, 2), null, null);
        Card untested = card(1L);
        Card learned = card(2L);
        learned.setLearned(true);
        Card highGrade = card(3L);
        highGrade.setGrade(4);

        // An untested card at grade 0 is due. A learned card is not due, and neither is a grade 4
        // card outside the filter. With no filter, the grade 4 card is due.
        assertTrue(CardUtils.INSTANCE.isDue(untested, schedule, upToGradeTwo));
        assertFalse(CardUtils.INSTANCE.isDue(learned, schedule, upToGradeTwo));
        assertFalse(CardUtils.INSTANCE.isDue(highGrade, schedule, upToGradeTwo));
        assertTrue(CardUtils.INSTANCE.isDue(highGrade, schedule, null));
    }

    @Test
    public void idsGeneratedInARowIncrease() {
        long first = CardUtils.INSTANCE.generateId();

        // Only a strict increase between two calls is checked.
        assertTrue(CardUtils.INSTANCE.generateId() > first);
    }

    @Test
    public void refreshDropsIdsOfRemovedDecksFromDeckLists() {
        // The list holds ids 1 and 2 but only deck 1 exists, so refresh must drop id 2.
        DeckGroup list = new DeckGroup(9L, "List", 0, new HashSet<>(Arrays.asList(1L, 2L)));
        GlobalState state = globalState(Collections.singletonList(deck(1L, "kept")),
                Collections.singletonList(list), Collections.emptyList());

        DeckListUtils.INSTANCE.refresh(state);

        assertEquals(Collections.singleton(1L), list.getDeckIds());
        Change.ValueChange<?> change = (Change.ValueChange<?>) Change.Companion.pendingChanges().get(0);
        assertEquals(9L, change.getOwnerId());
        // The recorded value is the list's own set, which is checked by identity.
        assertSame(list.getDeckIds(), change.getValue());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aValueSetWhileANewCollectorHandlesItsFirstValueReachesIt() throws Exception {
        Card card = card(5L);
        TipFlowState tipState = new TipFlowState(null);

        // The grade starts at 0. The collector sets 3 while handling that 0 and must then receive
        // 3, not the 4 set later. PropertyReference1Impl gives Java a KProperty1 for grade, built
        // from its JVM getter signature.
        assertEquals(Arrays.asList(0, 3), firstTwoValues(card.flowOfProperty(
                (KProperty1<Card, Integer>) new PropertyReference1Impl(Card.class, "grade", "getGrade()I", 0)),
                () -> card.setGrade(3), () -> card.setGrade(4)));
        // The tip starts at null, and Intervals is set while that null is being handled.
        assertEquals(Arrays.asList(null, Tip.Intervals), firstTwoValues(tipState.flowOf(
                (KProperty1<TipFlowState, Tip>) new PropertyReference1Impl(TipFlowState.class, "tip",
                        "getTip()Lcom/sydarex/temly/presentation/screen/soldatro/decksettings/Tip;", 0)),
                () -> tipState.setTip(Tip.Intervals), () -> tipState.setTip(Tip.Grading)));
    }

    /**
     * The first two values of the flow, whose collector sets a new value while it handles the first.
     * Another value is set a little later, so a lost first set shows as that value.
     */
    @SuppressWarnings("unchecked")
    private static <T> List<T> firstTwoValues(Flow<T> flow, Runnable setWhileHandlingTheFirst, Runnable setLater)
            throws InterruptedException {
        // A one-element array lets the lambda change a flag it captures.
        boolean[] handled = {false};
        Flow<T> setting = FlowKt.onEach(flow, (value, continuation) -> {
            if (!handled[0]) {
                handled[0] = true;
                setWhileHandlingTheFirst.run();
            }
            return Unit.INSTANCE;
        });
        // This runs on its own thread because runBlocking holds the current thread until two
        // values arrive. Without it, a lost first set would leave the collector waiting forever.
        Thread later = new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            setLater.run();
        });
        later.start();
        // take(2) ends the collection at the second value, so runBlocking returns as soon as that
        // value arrives.
        List<T> values = (List<T>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                FlowKt.toList(FlowKt.take(setting, 2), new ArrayList<>(), continuation));
        // join makes sure the later setter has run before the values are returned.
        later.join();
        return values;
    }
}
