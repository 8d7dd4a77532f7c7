/*
 * Java tests use these helpers to get cards and decks without calling the Kotlin-only parts of
 * their API directly. Cards come from the synthetic default-arguments constructor. Decks use the
 * default Card2 settings, and testedAt reaches the mangled lastTestedAt setter by reflection.
 */
package com.sydarex.temly.presentation.screen.home;

import app.cards.Card;
import app.cards.Card2;
import app.cards.Deck;
import app.diff.ReadOnlyList;
import com.soywiz.klock.DateTime;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;

/** Builds domain objects whose Kotlin constructors and setters take klock's DateTime, which Java cannot name. */
final class HomeTestDecks {
    private HomeTestDecks() {}

    /**
     * This is Kotlin's synthetic constructor. For each bit set in the mask, the argument at that
     * position is ignored and its declared default is used instead.
     */
    static Card card(long id, boolean isLearned) throws Exception {
        Constructor<Card> constructor = Card.class.getDeclaredConstructor(long.class, String.class, String.class,
                int.class, boolean.class, int.class, DateTime.class, int.class,
                kotlin.jvm.internal.DefaultConstructorMarker.class);
        // Mask 0b1111000: lap, isLearned, grade and lastTestedAt take their defaults.
        Card card = constructor.newInstance(id, "q" + id, "a" + id, 0, false, 0, null, 0b1111000, null);
        // isLearned was masked to its default, so the requested value is applied afterwards
        // through the setter.
        card.setLearned(isLearned);
        return card;
    }

    static Deck deck(long id, String name, Card... cards) {
        // The varargs cards become the deck's card list in the given order; passing no cards gives
        // an empty deck.
        return new Deck(id, name, new ReadOnlyList<>(Arrays.asList(cards)), Card2.Companion.getDefault());
    }

    /**
     * Sets lastTestedAt on the deck in place and returns the same instance, so it can wrap a
     * deck(...) call.
     */
    static Deck testedAt(Deck deck, double unixMillis) throws Exception {
        Method box = DateTime.class.getMethod("box-impl", double.class);
        for (Method method : Deck.class.getMethods()) {
            if (method.getName().startsWith("setLastTestedAt")) {
                method.invoke(deck, box.invoke(null, unixMillis));
            }
        }
        return deck;
    }
}
