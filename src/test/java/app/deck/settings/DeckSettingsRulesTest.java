package app.deck.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.cards.Card;
import app.cards.Card2;
import app.cards.Deck;
import app.cards.GlobalState;
import app.diff.ReadOnlyList;
import app.quiz.hint.CardFilter;
import java.util.Arrays;
import java.util.Collections;
import kotlin.ranges.IntRange;
import org.junit.Test;

public class DeckSettingsRulesTest {
    private final Deck spanish = deck(1L, "Spanish");
    private final Deck french = deck(2L, "French");
    private final GlobalState globalState = globalState(spanish, french);
    private final DeckSettings settings = new DeckSettings(new DeckSettings.State(spanish), globalState);

    private static Deck deck(long id, String name) {
        return new Deck(id, name, new ReadOnlyList<Card>(Collections.emptyList()), Card2.Companion.getDefault());
    }

    private static GlobalState globalState(Deck... decks) {
        CardFilter filter = new CardFilter(1L, -1, new IntRange(0, 6), null, null);
        return new GlobalState(new ReadOnlyList<>(Arrays.asList(decks)), new ReadOnlyList<>(Collections.emptyList()),
                new ReadOnlyList<>(Collections.emptyList()), filter, filter, false, 1);
    }

    @Test
    public void aChangeOnTheDefaultPresetGivesTheDeckAnIndividualPresetAndLeavesTheDefaultAlone() {
        settings.setTimerSeconds(15);

        Card2 own = spanish.getExercisePreference();
        assertNotEquals(0L, own.getOwnerId());
        assertEquals("", own.getName());
        assertEquals(15, own.getTimeForAnswer());
        assertEquals(0, Card2.Companion.getDefault().getTimeForAnswer());
        assertSame(Card2.Companion.getDefault(), french.getExercisePreference());

        // A second change goes to the same individual preset.
        settings.setTimerSeconds(20);
        assertSame(own, spanish.getExercisePreference());
        assertEquals(20, own.getTimeForAnswer());
    }

    @Test
    public void aNewSharedPresetIsSelectedAndItsRemovalPutsItsDecksBackOnTheDefault() {
        settings.createSharedPreset("Quick");
        Card2 preset = spanish.getExercisePreference();
        assertEquals("Quick", preset.getName());
        assertEquals(1, globalState.getSharedExercisePreferences().size());

        new DeckSettings(new DeckSettings.State(french), globalState).selectPreset(preset.getOwnerId());
        assertSame(preset, french.getExercisePreference());

        settings.deletePreset(preset.getOwnerId());
        assertTrue(globalState.getSharedExercisePreferences().isEmpty());
        assertSame(Card2.Companion.getDefault(), spanish.getExercisePreference());
        assertSame(Card2.Companion.getDefault(), french.getExercisePreference());
    }
}
