/*
 * Tests PlayerEditor playing a deck of two cards through a speaker that records each utterance and
 * can end it at once. player(laps) builds deck settings with French questions, English answers and
 * inversion every other lap. It passes laps as the last GlobalState argument and starts at lap 0,
 * position 0, not playing. The tests cover a full run, pausing while a card is spoken, and
 * seeking, rewinding and fast-forwarding.
 */
package com.sydarex.temly.domain.schedule.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.cards.Card;
import app.cards.Card2;
import app.cards.Deck;
import app.cards.GlobalState;
import app.cards.PlaybackController;
import app.cards.PlaybackEvent;
import app.cards.PronunciationSchedule;
import app.cards.importer.CardPrototype;
import app.diff.ReadOnlyList;
import app.quiz.hint.CardFilter;
import com.sydarex.temly.domain.entity.CardInversion;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.IntRange;
import kotlinx.coroutines.Dispatchers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerEditorTest {

    /** Stands in for the device's speech: records what is spoken and ends at once unless held. */
    private static class RecordingSpeaker implements PlaybackController {
        final List<String> spoken = new ArrayList<>();
        boolean endsAtOnce = true;
        int stops = 0;
        Function0<Unit> onEnd;

        @Override public void setOnStartListener(Function0<Unit> listener) { }
        @Override public void setOnEndListener(Function0<Unit> listener) { onEnd = listener; }
        @Override public void stop() { stops++; }

        @Override public void speak(String text, Locale locale) {
            spoken.add(text + "/" + locale.getLanguage());
            if (endsAtOnce) onEnd.invoke();
        }
    }

    private final RecordingSpeaker speaker = new RecordingSpeaker();
    /**
     * The question "chat (m)" is spoken as "chat", so the parenthesised part is left out of
     * speech.
     */
    private final Card first = new CardPrototype(1L, "chat (m)", "cat", false).toCard();
    private final Card second = new CardPrototype(2L, "chien", "dog", false).toCard();

    private PlayerEditor player(int laps) {
        Card2 settings = Card2.Companion.getDefault().copy();
        settings.setPronunciationPlan(new PronunciationSchedule(5L,
                Arrays.asList(PlaybackEvent.Silence.INSTANCE, PlaybackEvent.Marker.INSTANCE)));
        settings.setCardInversion(CardInversion.EveryOtherLap);
        settings.getPronunciation().setQuestionLanguage(Locale.FRENCH);
        settings.getPronunciation().setAnswerLanguage(Locale.ENGLISH);
        Deck deck = new Deck(10L, "D", new ReadOnlyList<>(Arrays.asList(first, second)), settings);
        CardFilter filter = new CardFilter(1L, -1, new IntRange(0, 6), null, null);
        GlobalState prefs = new GlobalState(new ReadOnlyList<>(Collections.singletonList(deck)),
                new ReadOnlyList<>(Collections.emptyList()), new ReadOnlyList<>(Collections.emptyList()),
                filter, filter, false, laps);
        List<PlayerItem> items = Arrays.asList(
                new PlayerItem(first, deck, false, true, false),
                new PlayerItem(second, deck, false, true, false));
        // Dispatchers.Unconfined runs the player's coroutine on the calling thread, so the whole
        // run can finish inside play().
        return new PlayerEditor(new PlayerEditor.ExerciseQuestionState(items, 0, 0, false),
                prefs, speaker, Dispatchers.getUnconfined());
    }

    @Test
    public void playSpeaksQuestionThenAnswerOfEachCardInvertsEveryOtherLapAndCompletes() {
        // Two laps: lap 0 speaks each card's question in French and then its answer in English.
        // The inverted lap 1 speaks the answer first, so 8 utterances in all.
        PlayerEditor player = player(2);

        player.play();

        assertEquals(Arrays.asList("chat/fr", "cat/en", "chien/fr", "dog/en",
                "cat/en", "chat/fr", "dog/en", "chien/fr"), speaker.spoken);
        PlayerEditor.ExerciseQuestionState state = player.getExerciseQuestionState();
        assertTrue(state.isCompleted());
        assertFalse(state.isPlaying());
        // Completion leaves the position at the last lap and the last card, lap 1 and position 1,
        // and not at a reset position.
        assertEquals(1, state.getCurrentLap());
        assertEquals(1, state.getCurrentPosition());
        assertTrue(state.getItems().get(1).isAnswerDisplayed());
    }

    @Test
    public void pauseStopsAdvancingAndPlayResumesFromTheStartOfTheCard() {
        PlayerEditor player = player(1);
        speaker.endsAtOnce = false;
        player.play();
        // Keeps the end callback of the utterance in progress, so it can fire after the pause.
        Function0<Unit> pendingEnd = speaker.onEnd;

        player.pause();
        // An end arriving after a pause must not move the player on. The position stays 0, and
        // pause has called stop on the speaker.
        pendingEnd.invoke();

        assertEquals(Collections.singletonList("chat/fr"), speaker.spoken);
        assertEquals(0, player.getState().getCurrentPosition());
        assertFalse(player.getState().isPlaying());
        assertTrue(speaker.stops > 0);

        speaker.endsAtOnce = true;
        // Resuming replays the paused card from its question, so "chat/fr" appears twice.
        player.play();
        assertEquals(Arrays.asList("chat/fr", "chat/fr", "cat/en", "chien/fr", "dog/en"), speaker.spoken);
    }

    @Test
    public void seekToMovesWithinTheListAndACompletedPlayerStartsOver() {
        PlayerEditor player = player(1);
        player.play();
        assertTrue(player.getState().isCompleted());

        // With two items, seeking to 7 lands on the last index, 1, and clears the completed flag.
        player.seekTo(7);
        assertEquals(1, player.getState().getCurrentPosition());
        assertFalse(player.getState().isCompleted());
        // Two rewinds from position 1 stop at 0 and do not wrap to the end.
        player.rewind();
        player.rewind();
        assertEquals(0, player.getState().getCurrentPosition());
        player.fastForward();
        assertEquals(1, player.getState().getCurrentPosition());

        speaker.spoken.clear();
        // Playing from position 1 with one lap speaks only the second card and then completes.
        player.play();
        assertEquals(Arrays.asList("chien/fr", "dog/en"), speaker.spoken);
        assertTrue(player.getState().isCompleted());
    }
}
