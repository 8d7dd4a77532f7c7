/*
 * A plain JUnit check of EditorStateHolder's name rules and its row removal, with no Android
 * runtime involved. The holder starts with the new deck list row followed by rows for two stored
 * lists, and it is backed by a GlobalState holding those two lists. After the rename checks and
 * removals, save() is expected to leave the global state with one deck list.
 */
package com.sydarex.temly.presentation.screen.decklistseditor;

import static org.junit.Assert.assertEquals;

import app.cards.Card2;
import app.cards.DeckGroup;
import app.cards.GlobalState;
import app.deck.list.DeckViewModel;
import app.diff.ReadOnlyList;
import app.quiz.hint.CardFilter;
import com.sydarex.temly.domain.entity.NameCheckResult;
import com.sydarex.temly.domain.interactor.decklistseditor.EditorStateHolder;
import java.util.Arrays;
import java.util.Collections;
import kotlin.ranges.IntRange;
import org.junit.Test;

public class DeckListNameRulesTest {

    @Test
    public void aDeckListMayKeepItsOwnNameButNotTakeAnothersAndRemovalKeepsTheNewDeckListRow() {
        DeckGroup verbs = new DeckGroup(1L, "Verbs", 0, Collections.emptySet());
        DeckGroup nouns = new DeckGroup(2L, "Nouns", 0, Collections.emptySet());
        // One CardFilter object is passed to both filter slots of GlobalState.
        CardFilter filter = new CardFilter(1L, -1, new IntRange(0, 6), null, null);
        GlobalState globalState = new GlobalState(new ReadOnlyList<>(Collections.emptyList()),
                new ReadOnlyList<>(Arrays.asList(verbs, nouns)), new ReadOnlyList<Card2>(Collections.emptyList()),
                filter, filter, false, 1);
        // The rows are the new deck list row first, then Verbs and Nouns.
        EditorStateHolder holder = new EditorStateHolder(new EditorStateHolder.EditorState(Arrays.asList(
                EditorStateHolder.Companion.newEditableDeckList(), new DeckViewModel(verbs, "Verbs", 0),
                new DeckViewModel(nouns, "Nouns", 0))), globalState);

        // Keeping its own name counts as Ok, so a list does not clash with itself.
        assertEquals(NameCheckResult.Ok, holder.rename(1L, "Verbs"));
        assertEquals(NameCheckResult.Occupied, holder.rename(1L, "Nouns"));
        assertEquals(NameCheckResult.Empty, holder.rename(1L, ""));
        // Neither of the rejected renames changed the stored name.
        assertEquals("Verbs", holder.find(1L).getName());

        // The row of the deck list being created is never removed, even when asked by its id.
        holder.remove(holder.getNewDeckList().getDeckList().getId());
        holder.remove(2L);
        // Of the three rows, only Nouns went, so the new deck list row and Verbs remain.
        assertEquals(2, holder.getEditorState().getEditingDeckLists().size());
        holder.save();
        // Only Verbs is saved, and the new deck list row is not written as a deck list.
        assertEquals(1, globalState.getDeckLists().size());
    }
}
