/*
 * A Robolectric test of how ExamplePlayerController reacts to audio focus changes. It builds a
 * one-card deck, a PlayerEditor running on the unconfined dispatcher and a speaker that records
 * text but never reports an end. A Play event starts playback and requests focus, and the test
 * then calls the listener from that request directly. A transient loss pauses and a gain speaks
 * the card again. A permanent loss pauses and a later gain does not resume. await polls a
 * condition for about two seconds before asserting it.
 */
package com.sydarex.temly.presentation.screen.exampleplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import app.cards.Card;
import app.cards.Card2;
import app.cards.Deck;
import app.cards.GlobalState;
import app.cards.PlaybackController;
import app.cards.PlaybackEvent;
import app.cards.PronunciationSchedule;
import app.cards.importer.CardPrototype;
import app.core.base.StateHolder;
import app.diff.ReadOnlyList;
import app.quiz.hint.CardFilter;
import app.shared.core.presentation.event.player.PlayerEvent;
import com.sydarex.temly.domain.schedule.player.PlayerEditor;
import com.sydarex.temly.domain.schedule.player.PlayerItem;
import com.sydarex.temly.presentation.common.AudioFocusManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.IntRange;
import kotlinx.coroutines.Dispatchers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The example player follows the audio focus: a short loss pauses it until the focus comes back. */
@RunWith(RobolectricTestRunner.class)
public class ExamplePlayerControllerTest {

    /** Records what is spoken; the speech never ends, so the player stays on its first card. */
    private static class HeldSpeaker implements PlaybackController {
        /**
         * Synchronized because the test thread polls this list while playback code adds to it.
         */
        final List<String> spoken = Collections.synchronizedList(new ArrayList<>());
        /**
         * Both listeners are dropped, so no start or end callback ever reaches the player.
         */
        @Override public void setOnStartListener(Function0<Unit> listener) { }
        @Override public void setOnEndListener(Function0<Unit> listener) { }
        @Override public void stop() { }
        @Override public void speak(String text, Locale locale) { spoken.add(text); }
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        // At most 200 checks 10 ms apart, about 2 seconds, before the final assert reports what
        // was awaited.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(what, done.getAsBoolean());
    }

    @Test
    public void aTransientFocusLossPausesTheExampleAndTheGainResumesIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AudioFocusManager focus = new AudioFocusManager(app);
        HeldSpeaker speaker = new HeldSpeaker();
        Card2 settings = Card2.Companion.getDefault().copy();
        // The plan is a single Silence event, so each playback of the card speaks its question
        // "chat" once.
        settings.setPronunciationPlan(new PronunciationSchedule(5L, Collections.singletonList(PlaybackEvent.Silence.INSTANCE)));
        Card card = new CardPrototype(1L, "chat", "cat", false).toCard();
        Deck deck = new Deck(10L, "D", new ReadOnlyList<>(Collections.singletonList(card)), settings);
        CardFilter filter = new CardFilter(1L, -1, new IntRange(0, 6), null, null);
        GlobalState prefs = new GlobalState(new ReadOnlyList<>(Collections.singletonList(deck)),
                new ReadOnlyList<>(Collections.emptyList()), new ReadOnlyList<>(Collections.emptyList()),
                filter, filter, false, 1);
        // One item at index 0; Dispatchers.Unconfined starts coroutines on the calling thread, so
        // playback begins inside the postEvent call.
        PlayerEditor player = new PlayerEditor(new PlayerEditor.ExerciseQuestionState(
                Collections.singletonList(new PlayerItem(card, deck, false, true, false)), 0, 0, false),
                prefs, speaker, Dispatchers.getUnconfined());
        List<PlayerEditor.ExerciseQuestionState> provided = new ArrayList<>();
        // setState records every state passed in, and getState answers with the first one
        // recorded.
        ExamplePlayerController controller = new ExamplePlayerController(player, focus, new StateHolder<PlayerEditor.ExerciseQuestionState>() {
            @Override public PlayerEditor.ExerciseQuestionState getState() { return provided.get(0); }
            @Override public void setState(PlayerEditor.ExerciseQuestionState state) { provided.add(state); }
        });

        controller.postEvent(PlayerEvent.Play.INSTANCE);
        await("playing", () -> player.getState().isPlaying() && speaker.spoken.size() == 1);
        // The listener comes from the focus request made by Play, so calling it stands in for the
        // system changing focus.
        AudioManager.OnAudioFocusChangeListener listener =
                shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;

        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        await("paused", () -> !player.getState().isPlaying());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // The gain after a transient loss plays the card again, so "chat" is spoken a second time.
        await("resumed", () -> player.getState().isPlaying() && speaker.spoken.size() == 2);

        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        await("paused for good", () -> !player.getState().isPlaying());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Waits so that a resume, if it happened, would add a third "chat" before the check below.
        Thread.sleep(200);
        assertEquals(Arrays.asList("chat", "chat"), speaker.spoken);
        // The first state given to the holder is still the very object the player holds now.
        assertSame(player.getState(), provided.get(0));
        controller.dispose();
    }
}
