/*
 * Round-trips the text column adapters of AppGraphBuilder and LocaleCodec: deck id sets, date-time
 * spans, pronunciation events, locale sets and string arrays. Where the test spells out an encoded
 * form, that form is fixed. Deck ids are comma-separated numbers in set order, and events are
 * comma-separated tokens with the delay carrying its number.
 */
package app.card.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.cards.PlaybackEvent;
import app.db.AppGraphBuilder;
import app.db.LocaleCodec;
import com.soywiz.klock.DateTimeSpan;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import org.junit.Test;

public class ColumnAdapterTest {
    private final AppGraphBuilder builder = AppGraphBuilder.INSTANCE;

    @Test
    public void textEncodingsDecodeBackToTheSameValues() {
        // A LinkedHashSet keeps insertion order, so the encoding must follow it and give
        // "12,3,40", not a sorted list.
        Set<Long> ids = new LinkedHashSet<>(Arrays.asList(12L, 3L, 40L));
        assertEquals("12,3,40", builder.getDeckIdsAdapter().encode(ids));
        assertEquals(ids, builder.getDeckIdsAdapter().decode("12,3,40"));
        // An empty set must come back empty after encode and decode.
        assertEquals(Collections.emptySet(), builder.getDeckIdsAdapter().decode(builder.getDeckIdsAdapter().encode(Collections.emptySet())));

        // The span is 1 month, 2 days, 3 hours and 500 ms, so both its month part and its time
        // part must be encoded.
        DateTimeSpan span = new DateTimeSpan(0, 1, 0, 2, 3, 0, 0, 500.0);
        assertEquals(span, builder.getDateTimeSpanAdapter().decode(builder.getDateTimeSpanAdapter().encode(span)));

        List<PlaybackEvent> events = builder.getPronunciationEventsAdapter().decode("marker,delay:1500.0,silence");
        // Marker and Silence must decode to their single instances, which is checked by identity.
        assertSame(PlaybackEvent.Marker.INSTANCE, events.get(0));
        assertTrue(events.get(1) instanceof PlaybackEvent.Delay);
        assertSame(PlaybackEvent.Silence.INSTANCE, events.get(2));
        assertEquals("marker,delay:1500.0,silence", builder.getPronunciationEventsAdapter().encode(events));

        // Region and script subtags are included, so the codec must keep more than the language.
        Set<Locale> locales = new LinkedHashSet<>(Arrays.asList(Locale.forLanguageTag("en-US"), Locale.GERMAN,
                Locale.forLanguageTag("zh-Hant-TW")));
        assertEquals(locales, LocaleCodec.INSTANCE.decode(LocaleCodec.INSTANCE.encode(locales)));
        assertEquals(Collections.emptySet(), LocaleCodec.INSTANCE.decode(LocaleCodec.INSTANCE.encode(Collections.emptySet())));

        // A null entry and an entry containing a comma must both come back, so the codec has to
        // tell them apart from separators.
        String[] header = {"question", null, "answer, with comma"};
        assertArrayEquals(header, LocaleCodec.INSTANCE.stringArrayCodec().decode(LocaleCodec.INSTANCE.stringArrayCodec().encode(header)));
    }
}
